/*
 * Callback interface with one method for a short press and one for a long press of the home key.
 */
package com.ixvetec.PopStream.Utility;

public  interface  OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();
}
