package com.rousen.struct;

import java.io.Serializable;

/**
 * Stand-in for the Rousen library's request to show a position on the map.
 */
public class SI_MOVE implements Serializable {
    public int nX;
    public int nY;

    public SI_MOVE(int x, int y) {
        nX = x;
        nY = y;
    }
}
