/*
 * Declares an empty public class with no fields or methods.
 */
package com.torbedor.iReader.app;

public class NetPublicSwitch {

}
