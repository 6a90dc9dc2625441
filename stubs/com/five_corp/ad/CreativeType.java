// Stand-in for the Five SDK's CreativeType: the kind of a loaded ad (the stand-in's ads are MOVIE).
package com.five_corp.ad;

public enum CreativeType {
    MOVIE,
    IMAGE
}
