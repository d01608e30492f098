package com.rousen.struct;

import java.io.Serializable;

/**
 * Stand-in for the Rousen library's route request: the destination first, then six values the
 * app always sends as 0.
 */
public class SI_ROUTE implements Serializable {
    public int nX;
    public int nY;
    public int[] nOption;

    public SI_ROUTE(int x, int y, int option1, int option2, int option3, int option4, int option5, int option6) {
        nX = x;
        nY = y;
        nOption = new int[]{option1, option2, option3, option4, option5, option6};
    }
}
