// Stand-in for the Tapjoy SDK (an ad service, not served): a purchase or reward request that
// content makes; this stand-in's content makes none.
package com.tapjoy;

public interface TJActionRequest {
}
