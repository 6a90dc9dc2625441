// Stand-in for the Five SDK's FiveAdInterface: what every Five ad tells about itself.
package com.five_corp.ad;

public interface FiveAdInterface {

    String getSlotId();

    CreativeType getCreativeType();
}
