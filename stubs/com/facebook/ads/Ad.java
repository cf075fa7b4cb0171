// Stand-in for Facebook Audience Network's Ad (the SDK cannot be had here): the common type of
// the stand-in ads, handed to AdListener callbacks.
package com.facebook.ads;

public interface Ad {
}
