// Stand-in for the AdColony SDK's AdColonyZone: handed to onRequestNotFilled (the callers read
// nothing from it).
package com.adcolony.sdk;

public class AdColonyZone {

    AdColonyZone() {
    }
}
