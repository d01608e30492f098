package com.rousen.struct;

import java.io.Serializable;

/**
 * Stand-in for the Rousen library's position report, which the Rousen app sends back.
 */
public class SI_POS_ADMIN implements Serializable {
}
