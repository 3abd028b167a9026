// Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry): the display options
// handed to a load callback; this stand-in has none to set.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
