// Stand-in for the ad SDK, which cannot be had here: only the scene that the lists pass.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
