// Stand-in for the Facebook Audience Network ad SDK: it serves no ad.
package com.facebook.ads;

public interface Ad {
}
