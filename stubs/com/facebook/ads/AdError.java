// Stand-in for the Facebook Audience Network error type: ad services are not rebuilt here.
package com.facebook.ads;

public class AdError {
}
