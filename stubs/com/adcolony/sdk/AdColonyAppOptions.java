// Stand-in for the AdColony SDK's AdColonyAppOptions: the options passed to AdColony.configure()
// (the callers set none).
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
