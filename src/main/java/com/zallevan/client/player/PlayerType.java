package com.zallevan.client.player;

/**
 * Streaming player kind. The ordinals are used as the player feature (0 ACS, 1 RTSA, 2 RTSA v3).
 */
public enum PlayerType {
    PLAYER_ACS,
    PLAYER_RTSA,
    PLAYER_RTSA_V3
}
