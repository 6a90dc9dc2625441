// Stand-in for the nend SDK's NendAdVideoType: the kind of a loaded video ad (the stand-in's ads
// are NORMAL).
package net.nend.android;

public enum NendAdVideoType {
    NORMAL,
    PLAYABLE
}
