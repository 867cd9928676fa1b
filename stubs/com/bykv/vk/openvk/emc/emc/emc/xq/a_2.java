// Stand-in for a Pangle video-cache model class (obfuscated a_2), used by ads/core's AdSettings only as a parameter type.
package com.bykv.vk.openvk.emc.emc.emc.xq;

public class a_2 {
}
