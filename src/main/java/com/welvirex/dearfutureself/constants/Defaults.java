/*
 * Shared keys, folder names and a support address; DEFAULT_DB_FOLDER is the folder name Databases
 * uses for its file.
 */
package com.welvirex.dearfutureself.constants;

public class Defaults {

    public static final String DEFAULT_SHOW_VOICE_MESSAGE_HINT = "showVoiceMessageHint";

    public static final String DEFAULT_DB_FOLDER = "database";
    public static final String DEFAULT_AUDIO_FOLDER = "audio";

    public static final String REQUEST_SUPPORT_EMAIL = "support@helpdesk.example";

}
