/*
 * Groups Intent extra key names as enum constants, one enum per target screen. Callers pass
 * name(), so each key string is the constant's own name, for example "EXTRA_USER_CODE".
 */
package com.bravivio.android.base;

/**
 * 各界面 Intent 参数名（通过 name() 使用）
 */
public class AConstant {

    public enum BravivioChatContactActivity {
        EXTRA_USER_CODE
    }

    public enum BravivioChatGroupCreateActivity {
        EXTRA_TAG
    }

    public enum BravivioChatGroupInfoActivity {
        EXTRA_GROUP_CODE
    }

    public enum BravivioComplainChatActivity {
        EXTRA_CONVERSATION_ID
    }

    public enum BravivioShowQRCodeActivity {
        EXTRA_QR_CONTENT,
        EXTRA_QR_TITLE,
        EXTRA_QR_SUBTITLE,
        EXTRA_QR_LOGO
    }

    public enum BravivioAlbumActivity {
        EXTRA_MAX_SELECT,
        RESULT_SINGLE_IMAGES_PATH
    }
}
