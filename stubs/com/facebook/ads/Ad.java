// Stand-in for the ads SDK (not served by any registry): no ad is ever filled or shown.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
