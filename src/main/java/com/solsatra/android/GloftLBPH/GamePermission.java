/*
 * Runs a runtime-permission flow for six permissions (phone state, storage write, coarse location,
 * SMS send, accounts, camera) and resolves an index into a per-language table of string resource
 * ids. onCreate either hands over to MainActivity when UtilsWrapper reports no pending request, or
 * resolves that index, filters the "permission" extra down to ungranted, enabled permissions and
 * passes them to an app.core rationale or request dialog. onRequestPermissionsResult copies each
 * answer into UtilsWrapper flags and a per-permission "game_permission_denied" preference, which
 * canRequestPermissions reads back, then filters the static pending list again and shows another
 * dialog or finishes with RESULT_OK.
 */
package com.solsatra.android.GloftLBPH;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.core.PermissionRationaleDialog;
import app.core.PermissionRequestDialog;
import app.core.PermissionRequestDialog2;

import java.util.ArrayList;

/**
 * Activity that carries the flow from launch to its own finish; it reads its work from the
 * launching intent and, on the paths where it closes itself after handling that work, sets
 * RESULT_OK. Its state is kept in static fields, so a new instance overwrites what an earlier one
 * stored.
 */
public class GamePermission extends Activity
{
    /**
     * Set to this instance in onCreate once a request is pending, and used as the target of every
     * runOnUiThread call that posts a dialog. Being static, it keeps pointing at the last instance
     * that got that far, even after that instance has finished.
     */
    public static Activity activity = null;

    /**
     * Permissions still to ask for, computed from the intent extra in onCreate; null means none
     * qualified. onRequestPermissionsResult filters this same list again after every answer, so it
     * fixes the set the flow keeps asking about until the activity is created again.
     */
    public static String pendingPermissions[] = null;

    public static boolean initialized = false;

    /**
     * Position in languageCodes and row of languageStringIds, from 0 to 17. onCreate sets it on
     * every run that carries a permission extra and falls back to 0, the EN row, when the resolved
     * code is not in the table, so it is never left at -1 after that method.
     */
    public static int languageIndex;

    /**
     * Uppercase codes whose positions give the row of languageStringIds. The lookup in onCreate
     * uses exact, case-sensitive equals, so every code the language mapping can produce must
     * appear here spelled the same way. For example ES_LATAM sits at position 16 and CN at 17;
     * adding a language means adding a code here and a row at the same position in the table
     * below.
     */
    public static String languageCodes[] = {
            "EN",
            "FR",
            "DE",
            "IT",
            "SP",
            "JP",
            "KR",
            "BR",
            "PT",
            "RU",
            "PL",
            "TR",
            "AR",
            "TH",
            "VI",
            "SC",
            "ES_LATAM",
            "CN"
    };
    /**
     * One row per entry of languageCodes, in the same order, each holding 46 string resource ids
     * whose meaning is fixed by slot: slot 0 is the SETTING string, slot 32 the CAMERA name, slot
     * 45 the DENIED_SMS_AND_PHONE text. A new string must go into the same slot of all 18 rows, or
     * the slots after it shift for that language. The row for code SP uses the resources ending in
     * _ES, while ES_LATAM has its own.
     */
    public static int languageStringIds[][] = {
            { // EN
                    R.string.GP_SETTING_EN,
                    R.string.GP_CANCEL_EN,
                    R.string.GP_EXIT_EN,
                    R.string.GP_RETRY_EN,
                    R.string.GP_DENIED_EN,
                    R.string.GP_DESCRIPTION_DENY_EN, //Deny
                    R.string.GP_PHONE_EN,
                    R.string.GP_STORAGE_EN,
                    R.string.GP_LOCATION_EN,
                    R.string.GP_SMS_EN,
                    R.string.GP_CONTACTS_EN,
                    R.string.GP_DESCRIPTION_EXIT_EN, //Exit
                    R.string.GP_DENY_PHONE_EN,
                    R.string.GP_DENY_STORAGE_EN,
                    R.string.GP_DENY_LOCATION_EN,
                    R.string.GP_DENY_SMS_EN,
                    R.string.GP_DENY_CONTACTS_EN,
                    R.string.GP_DESCRIPTION_CONTINUE_EN, //Continue
                    R.string.GP_EXPLAIN_PHONE_EN,
                    R.string.GP_EXPLAIN_STORAGE_EN,
                    R.string.GP_EXPLAIN_LOCATION_EN,
                    R.string.GP_EXPLAIN_SMS_EN,
                    R.string.GP_EXPLAIN_CONTACTS_EN,
                    R.string.GP_DESCRIPTION_ALLOW_EN, //Allow
                    R.string.GP_CANNOT_GO_BACK_EN,
                    R.string.GP_FIRST_EXPLAIN_PHONE_EN,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_EN,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_EN,
                    R.string.GP_FIRST_EXPLAIN_SMS_EN,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_EN,
                    R.string.GP_REQUEST_TITLE_EN,
                    R.string.GP_CONTINUE_EN, //Continue
                    R.string.GP_CAMERA_EN,
                    R.string.GP_DENY_CAMERA_EN,
                    R.string.GP_EXPLAIN_CAMERA_EN,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_EN,

                    R.string.GP_DENY_SMS_AND_PHONE_EN,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_EN,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_EN,

                    R.string.GP_DENY_PHONE_NEW_EN,
                    R.string.GP_EXPLAIN_PHONE_NEW_EN,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_EN,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_EN,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_EN,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_EN,
                    R.string.GP_DENIED_SMS_AND_PHONE_EN
            }, { // FR
                    R.string.GP_SETTING_FR,
                    R.string.GP_CANCEL_FR,
                    R.string.GP_EXIT_FR,
                    R.string.GP_RETRY_FR,
                    R.string.GP_DENIED_FR,
                    R.string.GP_DESCRIPTION_DENY_FR, //Deny
                    R.string.GP_PHONE_FR,
                    R.string.GP_STORAGE_FR,
                    R.string.GP_LOCATION_FR,
                    R.string.GP_SMS_FR,
                    R.string.GP_CONTACTS_FR,
                    R.string.GP_DESCRIPTION_EXIT_FR, //Exit
                    R.string.GP_DENY_PHONE_FR,
                    R.string.GP_DENY_STORAGE_FR,
                    R.string.GP_DENY_LOCATION_FR,
                    R.string.GP_DENY_SMS_FR,
                    R.string.GP_DENY_CONTACTS_FR,
                    R.string.GP_DESCRIPTION_CONTINUE_FR, //Continue
                    R.string.GP_EXPLAIN_PHONE_FR,
                    R.string.GP_EXPLAIN_STORAGE_FR,
                    R.string.GP_EXPLAIN_LOCATION_FR,
                    R.string.GP_EXPLAIN_SMS_FR,
                    R.string.GP_EXPLAIN_CONTACTS_FR,
                    R.string.GP_DESCRIPTION_ALLOW_FR, //Allow
                    R.string.GP_CANNOT_GO_BACK_FR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_FR,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_FR,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_FR,
                    R.string.GP_FIRST_EXPLAIN_SMS_FR,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_FR,
                    R.string.GP_REQUEST_TITLE_FR,
                    R.string.GP_CONTINUE_FR, //Continue
                    R.string.GP_CAMERA_FR,
                    R.string.GP_DENY_CAMERA_FR,
                    R.string.GP_EXPLAIN_CAMERA_FR,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_FR,

                    R.string.GP_DENY_SMS_AND_PHONE_FR,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_FR,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_FR,

                    R.string.GP_DENY_PHONE_NEW_FR,
                    R.string.GP_EXPLAIN_PHONE_NEW_FR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_FR,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_FR,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_FR,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_FR,
                    R.string.GP_DENIED_SMS_AND_PHONE_FR
            }, { // DE
                    R.string.GP_SETTING_DE,
                    R.string.GP_CANCEL_DE,
                    R.string.GP_EXIT_DE,
                    R.string.GP_RETRY_DE,
                    R.string.GP_DENIED_DE,
                    R.string.GP_DESCRIPTION_DENY_DE, //Deny
                    R.string.GP_PHONE_DE,
                    R.string.GP_STORAGE_DE,
                    R.string.GP_LOCATION_DE,
                    R.string.GP_SMS_DE,
                    R.string.GP_CONTACTS_DE,
                    R.string.GP_DESCRIPTION_EXIT_DE, //Exit
                    R.string.GP_DENY_PHONE_DE,
                    R.string.GP_DENY_STORAGE_DE,
                    R.string.GP_DENY_LOCATION_DE,
                    R.string.GP_DENY_SMS_DE,
                    R.string.GP_DENY_CONTACTS_DE,
                    R.string.GP_DESCRIPTION_CONTINUE_DE, //Continue
                    R.string.GP_EXPLAIN_PHONE_DE,
                    R.string.GP_EXPLAIN_STORAGE_DE,
                    R.string.GP_EXPLAIN_LOCATION_DE,
                    R.string.GP_EXPLAIN_SMS_DE,
                    R.string.GP_EXPLAIN_CONTACTS_DE,
                    R.string.GP_DESCRIPTION_ALLOW_DE, //Allow
                    R.string.GP_CANNOT_GO_BACK_DE,
                    R.string.GP_FIRST_EXPLAIN_PHONE_DE,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_DE,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_DE,
                    R.string.GP_FIRST_EXPLAIN_SMS_DE,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_DE,
                    R.string.GP_REQUEST_TITLE_DE,
                    R.string.GP_CONTINUE_DE, //Continue
                    R.string.GP_CAMERA_DE,
                    R.string.GP_DENY_CAMERA_DE,
                    R.string.GP_EXPLAIN_CAMERA_DE,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_DE,

                    R.string.GP_DENY_SMS_AND_PHONE_DE,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_DE,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_DE,

                    R.string.GP_DENY_PHONE_NEW_DE,
                    R.string.GP_EXPLAIN_PHONE_NEW_DE,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_DE,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_DE,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_DE,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_DE,
                    R.string.GP_DENIED_SMS_AND_PHONE_DE
            }, { // IT
                    R.string.GP_SETTING_IT,
                    R.string.GP_CANCEL_IT,
                    R.string.GP_EXIT_IT,
                    R.string.GP_RETRY_IT,
                    R.string.GP_DENIED_IT,
                    R.string.GP_DESCRIPTION_DENY_IT, //Deny
                    R.string.GP_PHONE_IT,
                    R.string.GP_STORAGE_IT,
                    R.string.GP_LOCATION_IT,
                    R.string.GP_SMS_IT,
                    R.string.GP_CONTACTS_IT,
                    R.string.GP_DESCRIPTION_EXIT_IT, //Exit
                    R.string.GP_DENY_PHONE_IT,
                    R.string.GP_DENY_STORAGE_IT,
                    R.string.GP_DENY_LOCATION_IT,
                    R.string.GP_DENY_SMS_IT,
                    R.string.GP_DENY_CONTACTS_IT,
                    R.string.GP_DESCRIPTION_CONTINUE_IT, //Continue
                    R.string.GP_EXPLAIN_PHONE_IT,
                    R.string.GP_EXPLAIN_STORAGE_IT,
                    R.string.GP_EXPLAIN_LOCATION_IT,
                    R.string.GP_EXPLAIN_SMS_IT,
                    R.string.GP_EXPLAIN_CONTACTS_IT,
                    R.string.GP_DESCRIPTION_ALLOW_IT, //Allow
                    R.string.GP_CANNOT_GO_BACK_IT,
                    R.string.GP_FIRST_EXPLAIN_PHONE_IT,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_IT,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_IT,
                    R.string.GP_FIRST_EXPLAIN_SMS_IT,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_IT,
                    R.string.GP_REQUEST_TITLE_IT,
                    R.string.GP_CONTINUE_IT, //Continue
                    R.string.GP_CAMERA_IT,
                    R.string.GP_DENY_CAMERA_IT,
                    R.string.GP_EXPLAIN_CAMERA_IT,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_IT,

                    R.string.GP_DENY_SMS_AND_PHONE_IT,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_IT,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_IT,

                    R.string.GP_DENY_PHONE_NEW_IT,
                    R.string.GP_EXPLAIN_PHONE_NEW_IT,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_IT,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_IT,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_IT,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_IT,
                    R.string.GP_DENIED_SMS_AND_PHONE_IT
            }, { // SP
                    R.string.GP_SETTING_ES,
                    R.string.GP_CANCEL_ES,
                    R.string.GP_EXIT_ES,
                    R.string.GP_RETRY_ES,
                    R.string.GP_DENIED_ES,
                    R.string.GP_DESCRIPTION_DENY_ES, //Deny
                    R.string.GP_PHONE_ES,
                    R.string.GP_STORAGE_ES,
                    R.string.GP_LOCATION_ES,
                    R.string.GP_SMS_ES,
                    R.string.GP_CONTACTS_ES,
                    R.string.GP_DESCRIPTION_EXIT_ES, //Exit
                    R.string.GP_DENY_PHONE_ES,
                    R.string.GP_DENY_STORAGE_ES,
                    R.string.GP_DENY_LOCATION_ES,
                    R.string.GP_DENY_SMS_ES,
                    R.string.GP_DENY_CONTACTS_ES,
                    R.string.GP_DESCRIPTION_CONTINUE_ES, //Continue
                    R.string.GP_EXPLAIN_PHONE_ES,
                    R.string.GP_EXPLAIN_STORAGE_ES,
                    R.string.GP_EXPLAIN_LOCATION_ES,
                    R.string.GP_EXPLAIN_SMS_ES,
                    R.string.GP_EXPLAIN_CONTACTS_ES,
                    R.string.GP_DESCRIPTION_ALLOW_ES, //Allow
                    R.string.GP_CANNOT_GO_BACK_ES,
                    R.string.GP_FIRST_EXPLAIN_PHONE_ES,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_ES,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_ES,
                    R.string.GP_FIRST_EXPLAIN_SMS_ES,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_ES,
                    R.string.GP_REQUEST_TITLE_ES,
                    R.string.GP_CONTINUE_ES, //Continue
                    R.string.GP_CAMERA_ES,
                    R.string.GP_DENY_CAMERA_ES,
                    R.string.GP_EXPLAIN_CAMERA_ES,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_ES,

                    R.string.GP_DENY_SMS_AND_PHONE_ES,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_ES,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_ES,

                    R.string.GP_DENY_PHONE_NEW_ES,
                    R.string.GP_EXPLAIN_PHONE_NEW_ES,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_ES,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_ES,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_ES,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_ES,
                    R.string.GP_DENIED_SMS_AND_PHONE_ES
            }, { // JP
                    R.string.GP_SETTING_JP,
                    R.string.GP_CANCEL_JP,
                    R.string.GP_EXIT_JP,
                    R.string.GP_RETRY_JP,
                    R.string.GP_DENIED_JP,
                    R.string.GP_DESCRIPTION_DENY_JP, //Deny
                    R.string.GP_PHONE_JP,
                    R.string.GP_STORAGE_JP,
                    R.string.GP_LOCATION_JP,
                    R.string.GP_SMS_JP,
                    R.string.GP_CONTACTS_JP,
                    R.string.GP_DESCRIPTION_EXIT_JP, //Exit
                    R.string.GP_DENY_PHONE_JP,
                    R.string.GP_DENY_STORAGE_JP,
                    R.string.GP_DENY_LOCATION_JP,
                    R.string.GP_DENY_SMS_JP,
                    R.string.GP_DENY_CONTACTS_JP,
                    R.string.GP_DESCRIPTION_CONTINUE_JP, //Continue
                    R.string.GP_EXPLAIN_PHONE_JP,
                    R.string.GP_EXPLAIN_STORAGE_JP,
                    R.string.GP_EXPLAIN_LOCATION_JP,
                    R.string.GP_EXPLAIN_SMS_JP,
                    R.string.GP_EXPLAIN_CONTACTS_JP,
                    R.string.GP_DESCRIPTION_ALLOW_JP, //Allow
                    R.string.GP_CANNOT_GO_BACK_JP,
                    R.string.GP_FIRST_EXPLAIN_PHONE_JP,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_JP,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_JP,
                    R.string.GP_FIRST_EXPLAIN_SMS_JP,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_JP,
                    R.string.GP_REQUEST_TITLE_JP,
                    R.string.GP_CONTINUE_JP, //Continue
                    R.string.GP_CAMERA_JP,
                    R.string.GP_DENY_CAMERA_JP,
                    R.string.GP_EXPLAIN_CAMERA_JP,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_JP,

                    R.string.GP_DENY_SMS_AND_PHONE_JP,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_JP,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_JP,

                    R.string.GP_DENY_PHONE_NEW_JP,
                    R.string.GP_EXPLAIN_PHONE_NEW_JP,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_JP,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_JP,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_JP,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_JP,
                    R.string.GP_DENIED_SMS_AND_PHONE_JP
            }, { // KR
                    R.string.GP_SETTING_KR,
                    R.string.GP_CANCEL_KR,
                    R.string.GP_EXIT_KR,
                    R.string.GP_RETRY_KR,
                    R.string.GP_DENIED_KR,
                    R.string.GP_DESCRIPTION_DENY_KR, //Deny
                    R.string.GP_PHONE_KR,
                    R.string.GP_STORAGE_KR,
                    R.string.GP_LOCATION_KR,
                    R.string.GP_SMS_KR,
                    R.string.GP_CONTACTS_KR,
                    R.string.GP_DESCRIPTION_EXIT_KR, //Exit
                    R.string.GP_DENY_PHONE_KR,
                    R.string.GP_DENY_STORAGE_KR,
                    R.string.GP_DENY_LOCATION_KR,
                    R.string.GP_DENY_SMS_KR,
                    R.string.GP_DENY_CONTACTS_KR,
                    R.string.GP_DESCRIPTION_CONTINUE_KR, //Continue
                    R.string.GP_EXPLAIN_PHONE_KR,
                    R.string.GP_EXPLAIN_STORAGE_KR,
                    R.string.GP_EXPLAIN_LOCATION_KR,
                    R.string.GP_EXPLAIN_SMS_KR,
                    R.string.GP_EXPLAIN_CONTACTS_KR,
                    R.string.GP_DESCRIPTION_ALLOW_KR, //Allow
                    R.string.GP_CANNOT_GO_BACK_KR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_KR,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_KR,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_KR,
                    R.string.GP_FIRST_EXPLAIN_SMS_KR,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_KR,
                    R.string.GP_REQUEST_TITLE_KR,
                    R.string.GP_CONTINUE_KR, //Continue
                    R.string.GP_CAMERA_KR,
                    R.string.GP_DENY_CAMERA_KR,
                    R.string.GP_EXPLAIN_CAMERA_KR,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_KR,

                    R.string.GP_DENY_SMS_AND_PHONE_KR,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_KR,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_KR,

                    R.string.GP_DENY_PHONE_NEW_KR,
                    R.string.GP_EXPLAIN_PHONE_NEW_KR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_KR,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_KR,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_KR,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_KR,
                    R.string.GP_DENIED_SMS_AND_PHONE_KR
            }, { // BR
                    R.string.GP_SETTING_BR,
                    R.string.GP_CANCEL_BR,
                    R.string.GP_EXIT_BR,
                    R.string.GP_RETRY_BR,
                    R.string.GP_DENIED_BR,
                    R.string.GP_DESCRIPTION_DENY_BR, //Deny
                    R.string.GP_PHONE_BR,
                    R.string.GP_STORAGE_BR,
                    R.string.GP_LOCATION_BR,
                    R.string.GP_SMS_BR,
                    R.string.GP_CONTACTS_BR,
                    R.string.GP_DESCRIPTION_EXIT_BR, //Exit
                    R.string.GP_DENY_PHONE_BR,
                    R.string.GP_DENY_STORAGE_BR,
                    R.string.GP_DENY_LOCATION_BR,
                    R.string.GP_DENY_SMS_BR,
                    R.string.GP_DENY_CONTACTS_BR,
                    R.string.GP_DESCRIPTION_CONTINUE_BR, //Continue
                    R.string.GP_EXPLAIN_PHONE_BR,
                    R.string.GP_EXPLAIN_STORAGE_BR,
                    R.string.GP_EXPLAIN_LOCATION_BR,
                    R.string.GP_EXPLAIN_SMS_BR,
                    R.string.GP_EXPLAIN_CONTACTS_BR,
                    R.string.GP_DESCRIPTION_ALLOW_BR, //Allow
                    R.string.GP_CANNOT_GO_BACK_BR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_BR,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_BR,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_BR,
                    R.string.GP_FIRST_EXPLAIN_SMS_BR,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_BR,
                    R.string.GP_REQUEST_TITLE_BR,
                    R.string.GP_CONTINUE_BR, //Continue
                    R.string.GP_CAMERA_BR,
                    R.string.GP_DENY_CAMERA_BR,
                    R.string.GP_EXPLAIN_CAMERA_BR,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_BR,

                    R.string.GP_DENY_SMS_AND_PHONE_BR,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_BR,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_BR,

                    R.string.GP_DENY_PHONE_NEW_BR,
                    R.string.GP_EXPLAIN_PHONE_NEW_BR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_BR,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_BR,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_BR,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_BR,
                    R.string.GP_DENIED_SMS_AND_PHONE_BR
            }, { // PT
                    R.string.GP_SETTING_PT,
                    R.string.GP_CANCEL_PT,
                    R.string.GP_EXIT_PT,
                    R.string.GP_RETRY_PT,
                    R.string.GP_DENIED_PT,
                    R.string.GP_DESCRIPTION_DENY_PT, //Deny
                    R.string.GP_PHONE_PT,
                    R.string.GP_STORAGE_PT,
                    R.string.GP_LOCATION_PT,
                    R.string.GP_SMS_PT,
                    R.string.GP_CONTACTS_PT,
                    R.string.GP_DESCRIPTION_EXIT_PT, //Exit
                    R.string.GP_DENY_PHONE_PT,
                    R.string.GP_DENY_STORAGE_PT,
                    R.string.GP_DENY_LOCATION_PT,
                    R.string.GP_DENY_SMS_PT,
                    R.string.GP_DENY_CONTACTS_PT,
                    R.string.GP_DESCRIPTION_CONTINUE_PT, //Continue
                    R.string.GP_EXPLAIN_PHONE_PT,
                    R.string.GP_EXPLAIN_STORAGE_PT,
                    R.string.GP_EXPLAIN_LOCATION_PT,
                    R.string.GP_EXPLAIN_SMS_PT,
                    R.string.GP_EXPLAIN_CONTACTS_PT,
                    R.string.GP_DESCRIPTION_ALLOW_PT, //Allow
                    R.string.GP_CANNOT_GO_BACK_PT,
                    R.string.GP_FIRST_EXPLAIN_PHONE_PT,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_PT,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_PT,
                    R.string.GP_FIRST_EXPLAIN_SMS_PT,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_PT,
                    R.string.GP_REQUEST_TITLE_PT,
                    R.string.GP_CONTINUE_PT, //Continue
                    R.string.GP_CAMERA_PT,
                    R.string.GP_DENY_CAMERA_PT,
                    R.string.GP_EXPLAIN_CAMERA_PT,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_PT,

                    R.string.GP_DENY_SMS_AND_PHONE_PT,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_PT,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_PT,

                    R.string.GP_DENY_PHONE_NEW_PT,
                    R.string.GP_EXPLAIN_PHONE_NEW_PT,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_PT,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_PT,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_PT,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_PT,
                    R.string.GP_DENIED_SMS_AND_PHONE_PT
            }, { // RU
                    R.string.GP_SETTING_RU,
                    R.string.GP_CANCEL_RU,
                    R.string.GP_EXIT_RU,
                    R.string.GP_RETRY_RU,
                    R.string.GP_DENIED_RU,
                    R.string.GP_DESCRIPTION_DENY_RU, //Deny
                    R.string.GP_PHONE_RU,
                    R.string.GP_STORAGE_RU,
                    R.string.GP_LOCATION_RU,
                    R.string.GP_SMS_RU,
                    R.string.GP_CONTACTS_RU,
                    R.string.GP_DESCRIPTION_EXIT_RU, //Exit
                    R.string.GP_DENY_PHONE_RU,
                    R.string.GP_DENY_STORAGE_RU,
                    R.string.GP_DENY_LOCATION_RU,
                    R.string.GP_DENY_SMS_RU,
                    R.string.GP_DENY_CONTACTS_RU,
                    R.string.GP_DESCRIPTION_CONTINUE_RU, //Continue
                    R.string.GP_EXPLAIN_PHONE_RU,
                    R.string.GP_EXPLAIN_STORAGE_RU,
                    R.string.GP_EXPLAIN_LOCATION_RU,
                    R.string.GP_EXPLAIN_SMS_RU,
                    R.string.GP_EXPLAIN_CONTACTS_RU,
                    R.string.GP_DESCRIPTION_ALLOW_RU, //Allow
                    R.string.GP_CANNOT_GO_BACK_RU,
                    R.string.GP_FIRST_EXPLAIN_PHONE_RU,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_RU,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_RU,
                    R.string.GP_FIRST_EXPLAIN_SMS_RU,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_RU,
                    R.string.GP_REQUEST_TITLE_RU,
                    R.string.GP_CONTINUE_RU, //Continue
                    R.string.GP_CAMERA_RU,
                    R.string.GP_DENY_CAMERA_RU,
                    R.string.GP_EXPLAIN_CAMERA_RU,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_RU,

                    R.string.GP_DENY_SMS_AND_PHONE_RU,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_RU,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_RU,

                    R.string.GP_DENY_PHONE_NEW_RU,
                    R.string.GP_EXPLAIN_PHONE_NEW_RU,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_RU,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_RU,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_RU,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_RU,
                    R.string.GP_DENIED_SMS_AND_PHONE_RU
            }, { // PL
                    R.string.GP_SETTING_PL,
                    R.string.GP_CANCEL_PL,
                    R.string.GP_EXIT_PL,
                    R.string.GP_RETRY_PL,
                    R.string.GP_DENIED_PL,
                    R.string.GP_DESCRIPTION_DENY_PL, //Deny
                    R.string.GP_PHONE_PL,
                    R.string.GP_STORAGE_PL,
                    R.string.GP_LOCATION_PL,
                    R.string.GP_SMS_PL,
                    R.string.GP_CONTACTS_PL,
                    R.string.GP_DESCRIPTION_EXIT_PL, //Exit
                    R.string.GP_DENY_PHONE_PL,
                    R.string.GP_DENY_STORAGE_PL,
                    R.string.GP_DENY_LOCATION_PL,
                    R.string.GP_DENY_SMS_PL,
                    R.string.GP_DENY_CONTACTS_PL,
                    R.string.GP_DESCRIPTION_CONTINUE_PL, //Continue
                    R.string.GP_EXPLAIN_PHONE_PL,
                    R.string.GP_EXPLAIN_STORAGE_PL,
                    R.string.GP_EXPLAIN_LOCATION_PL,
                    R.string.GP_EXPLAIN_SMS_PL,
                    R.string.GP_EXPLAIN_CONTACTS_PL,
                    R.string.GP_DESCRIPTION_ALLOW_PL, //Allow
                    R.string.GP_CANNOT_GO_BACK_PL,
                    R.string.GP_FIRST_EXPLAIN_PHONE_PL,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_PL,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_PL,
                    R.string.GP_FIRST_EXPLAIN_SMS_PL,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_PL,
                    R.string.GP_REQUEST_TITLE_PL,
                    R.string.GP_CONTINUE_PL, //Continue
                    R.string.GP_CAMERA_PL,
                    R.string.GP_DENY_CAMERA_PL,
                    R.string.GP_EXPLAIN_CAMERA_PL,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_PL,

                    R.string.GP_DENY_SMS_AND_PHONE_PL,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_PL,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_PL,

                    R.string.GP_DENY_PHONE_NEW_PL,
                    R.string.GP_EXPLAIN_PHONE_NEW_PL,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_PL,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_PL,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_PL,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_PL,
                    R.string.GP_DENIED_SMS_AND_PHONE_PL
            }, { // TR
                    R.string.GP_SETTING_TR,
                    R.string.GP_CANCEL_TR,
                    R.string.GP_EXIT_TR,
                    R.string.GP_RETRY_TR,
                    R.string.GP_DENIED_TR,
                    R.string.GP_DESCRIPTION_DENY_TR, //Deny
                    R.string.GP_PHONE_TR,
                    R.string.GP_STORAGE_TR,
                    R.string.GP_LOCATION_TR,
                    R.string.GP_SMS_TR,
                    R.string.GP_CONTACTS_TR,
                    R.string.GP_DESCRIPTION_EXIT_TR, //Exit
                    R.string.GP_DENY_PHONE_TR,
                    R.string.GP_DENY_STORAGE_TR,
                    R.string.GP_DENY_LOCATION_TR,
                    R.string.GP_DENY_SMS_TR,
                    R.string.GP_DENY_CONTACTS_TR,
                    R.string.GP_DESCRIPTION_CONTINUE_TR, //Continue
                    R.string.GP_EXPLAIN_PHONE_TR,
                    R.string.GP_EXPLAIN_STORAGE_TR,
                    R.string.GP_EXPLAIN_LOCATION_TR,
                    R.string.GP_EXPLAIN_SMS_TR,
                    R.string.GP_EXPLAIN_CONTACTS_TR,
                    R.string.GP_DESCRIPTION_ALLOW_TR, //Allow
                    R.string.GP_CANNOT_GO_BACK_TR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_TR,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_TR,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_TR,
                    R.string.GP_FIRST_EXPLAIN_SMS_TR,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_TR,
                    R.string.GP_REQUEST_TITLE_TR,
                    R.string.GP_CONTINUE_TR, //Continue
                    R.string.GP_CAMERA_TR,
                    R.string.GP_DENY_CAMERA_TR,
                    R.string.GP_EXPLAIN_CAMERA_TR,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_TR,

                    R.string.GP_DENY_SMS_AND_PHONE_TR,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_TR,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_TR,

                    R.string.GP_DENY_PHONE_NEW_TR,
                    R.string.GP_EXPLAIN_PHONE_NEW_TR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_TR,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_TR,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_TR,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_TR,
                    R.string.GP_DENIED_SMS_AND_PHONE_TR
            }, { // AR
                    R.string.GP_SETTING_AR,
                    R.string.GP_CANCEL_AR,
                    R.string.GP_EXIT_AR,
                    R.string.GP_RETRY_AR,
                    R.string.GP_DENIED_AR,
                    R.string.GP_DESCRIPTION_DENY_AR, //Deny
                    R.string.GP_PHONE_AR,
                    R.string.GP_STORAGE_AR,
                    R.string.GP_LOCATION_AR,
                    R.string.GP_SMS_AR,
                    R.string.GP_CONTACTS_AR,
                    R.string.GP_DESCRIPTION_EXIT_AR, //Exit
                    R.string.GP_DENY_PHONE_AR,
                    R.string.GP_DENY_STORAGE_AR,
                    R.string.GP_DENY_LOCATION_AR,
                    R.string.GP_DENY_SMS_AR,
                    R.string.GP_DENY_CONTACTS_AR,
                    R.string.GP_DESCRIPTION_CONTINUE_AR, //Continue
                    R.string.GP_EXPLAIN_PHONE_AR,
                    R.string.GP_EXPLAIN_STORAGE_AR,
                    R.string.GP_EXPLAIN_LOCATION_AR,
                    R.string.GP_EXPLAIN_SMS_AR,
                    R.string.GP_EXPLAIN_CONTACTS_AR,
                    R.string.GP_DESCRIPTION_ALLOW_AR, //Allow
                    R.string.GP_CANNOT_GO_BACK_AR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_AR,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_AR,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_AR,
                    R.string.GP_FIRST_EXPLAIN_SMS_AR,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_AR,
                    R.string.GP_REQUEST_TITLE_AR,
                    R.string.GP_CONTINUE_AR, //Continue
                    R.string.GP_CAMERA_AR,
                    R.string.GP_DENY_CAMERA_AR,
                    R.string.GP_EXPLAIN_CAMERA_AR,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_AR,

                    R.string.GP_DENY_SMS_AND_PHONE_AR,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_AR,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_AR,

                    R.string.GP_DENY_PHONE_NEW_AR,
                    R.string.GP_EXPLAIN_PHONE_NEW_AR,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_AR,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_AR,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_AR,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_AR,
                    R.string.GP_DENIED_SMS_AND_PHONE_AR
            }, { // TH
                    R.string.GP_SETTING_TH,
                    R.string.GP_CANCEL_TH,
                    R.string.GP_EXIT_TH,
                    R.string.GP_RETRY_TH,
                    R.string.GP_DENIED_TH,
                    R.string.GP_DESCRIPTION_DENY_TH, //Deny
                    R.string.GP_PHONE_TH,
                    R.string.GP_STORAGE_TH,
                    R.string.GP_LOCATION_TH,
                    R.string.GP_SMS_TH,
                    R.string.GP_CONTACTS_TH,
                    R.string.GP_DESCRIPTION_EXIT_TH, //Exit
                    R.string.GP_DENY_PHONE_TH,
                    R.string.GP_DENY_STORAGE_TH,
                    R.string.GP_DENY_LOCATION_TH,
                    R.string.GP_DENY_SMS_TH,
                    R.string.GP_DENY_CONTACTS_TH,
                    R.string.GP_DESCRIPTION_CONTINUE_TH, //Continue
                    R.string.GP_EXPLAIN_PHONE_TH,
                    R.string.GP_EXPLAIN_STORAGE_TH,
                    R.string.GP_EXPLAIN_LOCATION_TH,
                    R.string.GP_EXPLAIN_SMS_TH,
                    R.string.GP_EXPLAIN_CONTACTS_TH,
                    R.string.GP_DESCRIPTION_ALLOW_TH, //Allow
                    R.string.GP_CANNOT_GO_BACK_TH,
                    R.string.GP_FIRST_EXPLAIN_PHONE_TH,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_TH,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_TH,
                    R.string.GP_FIRST_EXPLAIN_SMS_TH,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_TH,
                    R.string.GP_REQUEST_TITLE_TH,
                    R.string.GP_CONTINUE_TH, //Continue
                    R.string.GP_CAMERA_TH,
                    R.string.GP_DENY_CAMERA_TH,
                    R.string.GP_EXPLAIN_CAMERA_TH,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_TH,

                    R.string.GP_DENY_SMS_AND_PHONE_TH,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_TH,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_TH,

                    R.string.GP_DENY_PHONE_NEW_TH,
                    R.string.GP_EXPLAIN_PHONE_NEW_TH,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_TH,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_TH,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_TH,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_TH,
                    R.string.GP_DENIED_SMS_AND_PHONE_TH
            }, { // VI
                    R.string.GP_SETTING_VI,
                    R.string.GP_CANCEL_VI,
                    R.string.GP_EXIT_VI,
                    R.string.GP_RETRY_VI,
                    R.string.GP_DENIED_VI,
                    R.string.GP_DESCRIPTION_DENY_VI, //Deny
                    R.string.GP_PHONE_VI,
                    R.string.GP_STORAGE_VI,
                    R.string.GP_LOCATION_VI,
                    R.string.GP_SMS_VI,
                    R.string.GP_CONTACTS_VI,
                    R.string.GP_DESCRIPTION_EXIT_VI, //Exit
                    R.string.GP_DENY_PHONE_VI,
                    R.string.GP_DENY_STORAGE_VI,
                    R.string.GP_DENY_LOCATION_VI,
                    R.string.GP_DENY_SMS_VI,
                    R.string.GP_DENY_CONTACTS_VI,
                    R.string.GP_DESCRIPTION_CONTINUE_VI, //Continue
                    R.string.GP_EXPLAIN_PHONE_VI,
                    R.string.GP_EXPLAIN_STORAGE_VI,
                    R.string.GP_EXPLAIN_LOCATION_VI,
                    R.string.GP_EXPLAIN_SMS_VI,
                    R.string.GP_EXPLAIN_CONTACTS_VI,
                    R.string.GP_DESCRIPTION_ALLOW_VI, //Allow
                    R.string.GP_CANNOT_GO_BACK_VI,
                    R.string.GP_FIRST_EXPLAIN_PHONE_VI,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_VI,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_VI,
                    R.string.GP_FIRST_EXPLAIN_SMS_VI,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_VI,
                    R.string.GP_REQUEST_TITLE_VI,
                    R.string.GP_CONTINUE_VI, //Continue
                    R.string.GP_CAMERA_VI,
                    R.string.GP_DENY_CAMERA_VI,
                    R.string.GP_EXPLAIN_CAMERA_VI,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_VI,

                    R.string.GP_DENY_SMS_AND_PHONE_VI,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_VI,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_VI,

                    R.string.GP_DENY_PHONE_NEW_VI,
                    R.string.GP_EXPLAIN_PHONE_NEW_VI,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_VI,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_VI,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_VI,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_VI,
                    R.string.GP_DENIED_SMS_AND_PHONE_VI
            }, { // SC
                    R.string.GP_SETTING_SC,
                    R.string.GP_CANCEL_SC,
                    R.string.GP_EXIT_SC,
                    R.string.GP_RETRY_SC,
                    R.string.GP_DENIED_SC,
                    R.string.GP_DESCRIPTION_DENY_SC, //Deny
                    R.string.GP_PHONE_SC,
                    R.string.GP_STORAGE_SC,
                    R.string.GP_LOCATION_SC,
                    R.string.GP_SMS_SC,
                    R.string.GP_CONTACTS_SC,
                    R.string.GP_DESCRIPTION_EXIT_SC, //Exit
                    R.string.GP_DENY_PHONE_SC,
                    R.string.GP_DENY_STORAGE_SC,
                    R.string.GP_DENY_LOCATION_SC,
                    R.string.GP_DENY_SMS_SC,
                    R.string.GP_DENY_CONTACTS_SC,
                    R.string.GP_DESCRIPTION_CONTINUE_SC, //Continue
                    R.string.GP_EXPLAIN_PHONE_SC,
                    R.string.GP_EXPLAIN_STORAGE_SC,
                    R.string.GP_EXPLAIN_LOCATION_SC,
                    R.string.GP_EXPLAIN_SMS_SC,
                    R.string.GP_EXPLAIN_CONTACTS_SC,
                    R.string.GP_DESCRIPTION_ALLOW_SC, //Allow
                    R.string.GP_CANNOT_GO_BACK_SC,
                    R.string.GP_FIRST_EXPLAIN_PHONE_SC,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_SC,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_SC,
                    R.string.GP_FIRST_EXPLAIN_SMS_SC,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_SC,
                    R.string.GP_REQUEST_TITLE_SC,
                    R.string.GP_CONTINUE_SC, //Continue
                    R.string.GP_CAMERA_SC,
                    R.string.GP_DENY_CAMERA_SC,
                    R.string.GP_EXPLAIN_CAMERA_SC,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_SC,

                    R.string.GP_DENY_SMS_AND_PHONE_SC,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_SC,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_SC,

                    R.string.GP_DENY_PHONE_NEW_SC,
                    R.string.GP_EXPLAIN_PHONE_NEW_SC,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_SC,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_SC,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_SC,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_SC,
                    R.string.GP_DENIED_SMS_AND_PHONE_SC
            }, { // ES_LATAM
                    R.string.GP_SETTING_ES_LATAM,
                    R.string.GP_CANCEL_ES_LATAM,
                    R.string.GP_EXIT_ES_LATAM,
                    R.string.GP_RETRY_ES_LATAM,
                    R.string.GP_DENIED_ES_LATAM,
                    R.string.GP_DESCRIPTION_DENY_ES_LATAM, //Deny
                    R.string.GP_PHONE_ES_LATAM,
                    R.string.GP_STORAGE_ES_LATAM,
                    R.string.GP_LOCATION_ES_LATAM,
                    R.string.GP_SMS_ES_LATAM,
                    R.string.GP_CONTACTS_ES_LATAM,
                    R.string.GP_DESCRIPTION_EXIT_ES_LATAM, //Exit
                    R.string.GP_DENY_PHONE_ES_LATAM,
                    R.string.GP_DENY_STORAGE_ES_LATAM,
                    R.string.GP_DENY_LOCATION_ES_LATAM,
                    R.string.GP_DENY_SMS_ES_LATAM,
                    R.string.GP_DENY_CONTACTS_ES_LATAM,
                    R.string.GP_DESCRIPTION_CONTINUE_ES_LATAM, //Continue
                    R.string.GP_EXPLAIN_PHONE_ES_LATAM,
                    R.string.GP_EXPLAIN_STORAGE_ES_LATAM,
                    R.string.GP_EXPLAIN_LOCATION_ES_LATAM,
                    R.string.GP_EXPLAIN_SMS_ES_LATAM,
                    R.string.GP_EXPLAIN_CONTACTS_ES_LATAM,
                    R.string.GP_DESCRIPTION_ALLOW_ES_LATAM, //Allow
                    R.string.GP_CANNOT_GO_BACK_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_PHONE_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_SMS_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_ES_LATAM,
                    R.string.GP_REQUEST_TITLE_ES_LATAM,
                    R.string.GP_CONTINUE_ES_LATAM, //Continue
                    R.string.GP_CAMERA_ES_LATAM,
                    R.string.GP_DENY_CAMERA_ES_LATAM,
                    R.string.GP_EXPLAIN_CAMERA_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_ES_LATAM,

                    R.string.GP_DENY_SMS_AND_PHONE_ES_LATAM,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_ES_LATAM,

                    R.string.GP_DENY_PHONE_NEW_ES_LATAM,
                    R.string.GP_EXPLAIN_PHONE_NEW_ES_LATAM,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_ES_LATAM,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_ES_LATAM,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_ES_LATAM,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_ES_LATAM,
                    R.string.GP_DENIED_SMS_AND_PHONE_ES_LATAM
            }, { // CN
                    R.string.GP_SETTING_CN,
                    R.string.GP_CANCEL_CN,
                    R.string.GP_EXIT_CN,
                    R.string.GP_RETRY_CN,
                    R.string.GP_DENIED_CN,
                    R.string.GP_DESCRIPTION_DENY_CN, //Deny
                    R.string.GP_PHONE_CN,
                    R.string.GP_STORAGE_CN,
                    R.string.GP_LOCATION_CN,
                    R.string.GP_SMS_CN,
                    R.string.GP_CONTACTS_CN,
                    R.string.GP_DESCRIPTION_EXIT_CN, //Exit
                    R.string.GP_DENY_PHONE_CN,
                    R.string.GP_DENY_STORAGE_CN,
                    R.string.GP_DENY_LOCATION_CN,
                    R.string.GP_DENY_SMS_CN,
                    R.string.GP_DENY_CONTACTS_CN,
                    R.string.GP_DESCRIPTION_CONTINUE_CN, //Continue
                    R.string.GP_EXPLAIN_PHONE_CN,
                    R.string.GP_EXPLAIN_STORAGE_CN,
                    R.string.GP_EXPLAIN_LOCATION_CN,
                    R.string.GP_EXPLAIN_SMS_CN,
                    R.string.GP_EXPLAIN_CONTACTS_CN,
                    R.string.GP_DESCRIPTION_ALLOW_CN, //Allow
                    R.string.GP_CANNOT_GO_BACK_CN,
                    R.string.GP_FIRST_EXPLAIN_PHONE_CN,
                    R.string.GP_FIRST_EXPLAIN_STORAGE_CN,
                    R.string.GP_FIRST_EXPLAIN_LOCATION_CN,
                    R.string.GP_FIRST_EXPLAIN_SMS_CN,
                    R.string.GP_FIRST_EXPLAIN_CONTACTS_CN,
                    R.string.GP_REQUEST_TITLE_CN,
                    R.string.GP_CONTINUE_CN, //Continue
                    R.string.GP_CAMERA_CN,
                    R.string.GP_DENY_CAMERA_CN,
                    R.string.GP_EXPLAIN_CAMERA_CN,
                    R.string.GP_FIRST_EXPLAIN_CAMERA_CN,

                    R.string.GP_DENY_SMS_AND_PHONE_CN,
                    R.string.GP_EXPLAIN_SMS_AND_PHONE_CN,
                    R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_CN,

                    R.string.GP_DENY_PHONE_NEW_CN,
                    R.string.GP_EXPLAIN_PHONE_NEW_CN,
                    R.string.GP_FIRST_EXPLAIN_PHONE_NEW_CN,

                    R.string.GP_DESCRIPTION_CONTINUE_NEW_CN,
                    R.string.GP_DESCRIPTION_ALLOW_NEW_CN,
                    R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_CN,
                    R.string.GP_DENIED_SMS_AND_PHONE_CN
            } };

    /**
     * Entry point of the flow. Without a pending request it restarts the main screen and stops.
     * With one, it resolves languageIndex, fills pendingPermissions and produces exactly one of
     * three outcomes: the rationale dialog, the request dialog, or an immediate finish with
     * RESULT_OK. When the intent carries no "permission" array, none of the three happens and the
     * activity stays open with no result set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first; the framework throws if an Activity's onCreate does not call through to
        // super.
        super.onCreate(savedInstanceState);
        // Without a pending request there is nothing to ask for, so the activity hands over to
        // MainActivity instead of showing any dialog, and none of the static state below is
        // touched.
        if (!UtilsWrapper.permissionRequestPending) {
            Intent img = new Intent();
            img.putExtra("StartFromOutMem", "Yes");
            // The class name is built from the package name, so MainActivity has to sit directly
            // in the application's package with exactly that simple name for this launch to
            // resolve.
            img.setClassName(getPackageName(), getPackageName() + ".MainActivity");
            // NEW_TASK together with CLEAR_TASK removes every activity of the current task, this
            // one included, before MainActivity starts as the new root.
            img.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(img);
            // Finishing without setResult means a caller that started this activity for a result
            // receives RESULT_CANCELED on this path.
            finish();
            this.onDestroy();
            // Returning here happens before activity is assigned, so the static field keeps
            // whatever an earlier instance stored.
            return;
        }

        // Published before any dialog is created, because both dialog branches below and those in
        // onRequestPermissionsResult post through this field.
        activity = this;
        Intent i = getIntent();
        // getExtras() returns null for an intent without extras, and the next line calls into the
        // bundle directly, so the launching intent must carry at least one extra.
        Bundle extras = i.getExtras();
        // Array of Manifest permission names to ask for; only the six names recognised by
        // getPermissionsToRequest can end up in pendingPermissions, but the full array is still
        // used for the request dialog below.
        String fromPermissionFlown[] = extras.getStringArray("permission");

        if (fromPermissionFlown != null) {
            String language;
            // Any exception while reading the preference or the device locale, including a null
            // language from either source reaching toUpperCase, ends in the catch below and
            // selects EN.
            try {
                // A saved game language takes priority over the device locale; null or an empty
                // string means none was saved and the device path is used.
                language = UtilsWrapper.getPreferenceString("save_game_language", "", getPackageName());
                if (language == null || language.equals("")) {
                    // Device language codes differ from the table in places, so the checks below
                    // rewrite them. Each check tests the value left by the earlier ones, but no
                    // rewritten value matches a later test, so at most one rewrite applies to any
                    // language.
                    language = UtilsWrapper.getDeviceLanguage().toUpperCase();
                    if (language.equals("KO"))
                        language = "KR";
                    if (language.equals("JA"))
                        language = "JP";
                    // Chinese is split by country: TW gives CN, any other country gives SC.
                    // Example: language zh with country TW resolves to CN, index 17; zh with
                    // country SG resolves to SC, index 15.
                    if (language.equals("ZH")) {
                        if (UtilsWrapper.getDeviceCountry().toUpperCase().equals("TW"))
                            language = "CN";
                        else
                            language = "SC";
                    }
                    // Spanish from Spain becomes SP, index 4; Spanish with any other country, for
                    // example es with MX, becomes ES_LATAM, index 16.
                    if (language.equals("ES")) {
                        if (UtilsWrapper.getDeviceCountry().toUpperCase().equals("ES"))
                            language = "SP";
                        else
                            language = "ES_LATAM";
                    }
                    // EC and LA as language values are also routed to the Latin American row,
                    // index 16.
                    if (language.equals("EC") || language.equals("LA"))
                        language = "ES_LATAM";
                    // Portuguese with country BR becomes BR, index 7; Portuguese with any other
                    // country keeps PT, index 8.
                    if (language.equals("PT")) {
                        if (UtilsWrapper.getDeviceCountry().toUpperCase().equals("BR"))
                            language = "BR";
                    }
                } else {
                    // A saved language is only uppercased and two aliases rewritten. Unlike the
                    // device path there is no KO, JA, ES or PT mapping, so a saved value must
                    // already be a table code, or ZH or ZT, to be found; anything else falls back
                    // to EN.
                    language = language.toUpperCase();
                    // In saved values ZH always means SC, with no country check, and ZT selects
                    // CN.
                    if (language.equals("ZH"))
                        language = "SC";
                    if (language.equals("ZT"))
                        language = "CN";
                }
            } catch (Exception e) {
                // Besides handling failures, this gives language a value on every path, which the
                // lookup loop below needs before it can call equals.
                language = "EN";
            }

            // Linear search over languageCodes; -1 marks no match so the fallback can pick row 0.
            // Example: a resolved DE stops the loop at j = 2 and sets languageIndex to 2.
            languageIndex = -1;
            for (int j = 0; j < languageCodes.length; j++) {
                if (language.equals(languageCodes[j])) {
                    languageIndex = j;
                    break;
                }
            }
            // An unknown code such as NL uses the EN strings instead of leaving -1, which would be
            // out of range for languageStringIds.
            if (languageIndex == -1)
                languageIndex = 0;

            // clear all the stored permissions
            pendingPermissions = null;

            // Keeps only permissions not yet granted whose UtilsWrapper flag is above 0; the
            // result is null, never an empty array, when none qualify. Example: extra {CAMERA,
            // SEND_SMS} with CAMERA already granted and a positive SMS flag gives {SEND_SMS}.
            pendingPermissions = getPermissionsToRequest(fromPermissionFlown, 0);

            // If any filtered permission is marked denied and the system offers no rationale for
            // it, the combination canRequestPermissions treats as not askable, the rationale
            // dialog is shown instead of the system prompt.
            if (pendingPermissions != null && !canRequestPermissions(pendingPermissions)) {
                // runOnUiThread runs the action at once when called on the UI thread, as onCreate
                // is, and only queues it when called from another thread.
                activity.runOnUiThread(new PermissionRationaleDialog(this, pendingPermissions));
                // Returning here keeps the request dialog below from opening on top of the
                // rationale dialog.
                return;
            }

            // This check and the dialog take the unfiltered extra, not pendingPermissions, so the
            // request dialog receives every permission passed in, including granted ones. When
            // pendingPermissions is null this check decides alone: unless some passed permission
            // is marked denied with no rationale available, the request dialog still opens.
            if (canRequestPermissions(fromPermissionFlown))
                activity.runOnUiThread(new PermissionRequestDialog(this, fromPermissionFlown));
            else {
                // The activity closes without showing anything.
                this.setResult(RESULT_OK);
                // Reached only when the unfiltered extra holds a permission marked denied without
                // rationale while no filtered permission does, for example because that permission
                // has since been granted or its UtilsWrapper flag is 0.
                finish();
            }
        }
    }

    /**
     * Receives the system prompt's answers. Every returned answer is recorded first, then the next
     * step is chosen from pendingPermissions alone, not from which permissions were just answered.
     * The follow-up storage and SMS requests made below also report back into this method; their
     * permission names match none of the branches, so those passes only repeat the filtering and
     * dialog step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {

        }

        // permissions and grantResults are parallel arrays; both are empty when the prompt was
        // interrupted, in which case nothing is recorded and only the step after the loop runs.
        for (int i = 0; i < permissions.length; i++) {
            // A READ_PHONE_STATE answer sets hasPhonePermission, and its negation is stored as the
            // denied mark under the permission's own name.
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    UtilsWrapper.hasPhonePermission = true;
                else
                    UtilsWrapper.hasPhonePermission = false;
                // The permission name is passed as the last argument, the same way
                // canRequestPermissions reads the mark back; a later grant writes false and clears
                // it.
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasPhonePermission, permissions[i]);
            }

            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A write grant sets the write flag and, on newer platform levels, triggers one
                // more prompt for the matching read permission.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasWriteStoragePermission = true;
                    // From API 26 a grant covers only the permissions actually requested, not the
                    // rest of their group, so the read permission is asked for on its own.
                    // PackageManager.PERMISSION_GRANTED serves as the request code, which this
                    // callback never checks.
                    if (Build.VERSION.SDK_INT > 25) {
                        requestPermissions(new String[] {
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                }, PackageManager.PERMISSION_GRANTED
                        );
                        // The read flag is set when the follow-up request is sent, before its
                        // answer arrives; that answer comes back into this method and matches no
                        // branch.
                        UtilsWrapper.hasReadStoragePermission = true;
                    }
                } else {
                    // A refusal clears only the write flag; hasReadStoragePermission keeps its
                    // previous value.
                    UtilsWrapper.hasWriteStoragePermission = false;
                }
                // The denied mark is written for the write permission only; the follow-up read
                // request gets no mark of its own.
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasWriteStoragePermission, permissions[i]);
            }

            // Only coarse location is recorded; fine location matches no branch here.
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    UtilsWrapper.hasLocationPermission = true;
                else
                    UtilsWrapper.hasLocationPermission = false;
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasLocationPermission, permissions[i]);
            }

            if (permissions[i].equals(Manifest.permission.SEND_SMS)) {
                // A SEND_SMS grant sets the send flag and, on newer platform levels, asks for the
                // other SMS permissions as well.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasSendSmsPermission = true;
                    // From API 26 the other SMS permissions are not granted together with
                    // SEND_SMS, so READ_SMS and RECEIVE_SMS are requested in one follow-up prompt.
                    if (Build.VERSION.SDK_INT > 25) {
                        requestPermissions(new String[] {
                                        Manifest.permission.READ_SMS,
                                        Manifest.permission.RECEIVE_SMS
                                }, PackageManager.PERMISSION_GRANTED
                        );
                        // Both flags are set when that request is sent, as with storage; the
                        // answers for READ_SMS and RECEIVE_SMS match no branch when they return.
                        UtilsWrapper.hasReadSmsPermission = true;
                        UtilsWrapper.hasReceiveSmsPermission = true;
                    }
                } else {
                    // Denial clears only the send flag; the read and receive flags keep their
                    // previous values.
                    UtilsWrapper.hasSendSmsPermission = false;
                }
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasSendSmsPermission, permissions[i]);
            }

            // GET_ACCOUNTS follows the same record-and-mark pattern as phone state, driving
            // hasAccountsPermission.
            if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    UtilsWrapper.hasAccountsPermission = true;
                else
                    UtilsWrapper.hasAccountsPermission = false;
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasAccountsPermission, permissions[i]);
            }

            // CAMERA follows the same pattern, driving hasCameraPermission and its denied mark.
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    UtilsWrapper.hasCameraPermission = true;
                else
                    UtilsWrapper.hasCameraPermission = false;
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasCameraPermission, permissions[i]);
            }

        }

        // Filters the list stored in onCreate again: a permission just denied is still ungranted
        // and stays in, one just granted drops out. Example: pending {CAMERA, SEND_SMS}, the user
        // grants SMS and denies camera, leaving {CAMERA}. If onCreate stored null, the result is
        // null and the activity finishes.
        String permissionsToRequest[] = getPermissionsToRequest(pendingPermissions, 0);
        if (permissionsToRequest != null) {
            for (int i = 0; i < permissionsToRequest.length; i++) {
            }
            // Remaining permissions that can still be asked for go to the second request dialog;
            // once any of them is marked denied with no rationale left, the rationale dialog is
            // shown instead.
            if (canRequestPermissions(permissionsToRequest))
                activity.runOnUiThread(new PermissionRequestDialog2(this, permissionsToRequest));
            else
                activity.runOnUiThread(new PermissionRationaleDialog(this, permissionsToRequest));
        } else {
            // The caller gets the same result whether everything was
            // granted or nothing more can be requested.
            this.setResult(RESULT_OK);
            // Reached only when no permission in pendingPermissions is both ungranted and still
            // enabled by its UtilsWrapper flag, since a denied one always stays in the filtered
            // list.
            finish();
        }
    }


    // Checks permission conditions
    public boolean canRequestPermissions(String permission[]) {
        // Returns false as soon as one permission is marked denied in preferences and the system
        // offers no rationale for it; otherwise true, including for an empty array. Example:
        // CAMERA marked denied with rationale false gives false; the same mark with rationale true
        // gives true. The array must be non-null; each caller here either checks first or passes
        // the non-null extra.
        for (int i = 0; i < permission.length; i++) {
            // Defaults to false, so a permission never answered in onRequestPermissionsResult is
            // never treated as blocked.
            boolean denied = UtilsWrapper.getPreferenceBoolean("game_permission_denied", false, permission[i]);
            // Both conditions are needed: shouldShowRequestPermissionRationale is also false
            // before a permission has ever been requested, and the stored mark separates that case
            // from an earlier refusal.
            if (!shouldShowRequestPermissionRationale(permission[i]) && denied)
                return false;
        }

        return true;
    }


    // selects the permissions that are going to be requested
    public String[] getPermissionsToRequest(String permisionsCases[], int countReq) {
        // Keeps each input entry that is not yet granted and is one of the six handled names with
        // its UtilsWrapper flag above countReq. Output order follows the input, duplicates stay
        // duplicated, and any other name is dropped. countReq is 0 at every call here, so a flag
        // of 0 or below disables that permission. Returns null for null input, for no match, or
        // when an exception is thrown.
        ArrayList<String> tmpPermission = new ArrayList<String>();

        // null doubles as the answer for nothing to request, and every caller tests for it rather
        // than for an empty array.
        String permissionsFlown[] = null;
        try {
            // A null input, as pendingPermissions can be, skips the loop and yields null.
            if (permisionsCases != null) {
                for (String perm : permisionsCases) {
                    // The grant state is read live, so a permission granted through system
                    // settings since the last call drops out of the result.
                    if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                        // Each check pairs one permission name with its own enable flag; the names
                        // are all different, so one input entry adds at most one element.
                        if (perm.equals(Manifest.permission.READ_PHONE_STATE) && UtilsWrapper.phonePermissionFlag > countReq)
                            tmpPermission.add(Manifest.permission.READ_PHONE_STATE);
                        if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && UtilsWrapper.writeStoragePermissionFlag > countReq)
                            tmpPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && UtilsWrapper.locationPermissionFlag > countReq)
                            tmpPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (perm.equals(Manifest.permission.SEND_SMS) && UtilsWrapper.sendSmsPermissionFlag > countReq)
                            tmpPermission.add(Manifest.permission.SEND_SMS);
                        if (perm.equals(Manifest.permission.GET_ACCOUNTS) && UtilsWrapper.accountsPermissionFlag > countReq)
                            tmpPermission.add(Manifest.permission.GET_ACCOUNTS);
                        if (perm.equals(Manifest.permission.CAMERA) && UtilsWrapper.cameraPermissionFlag > countReq)
                            tmpPermission.add(Manifest.permission.CAMERA);

                    }
                }
            }
            // An empty list leaves the null in place, so callers never receive a zero-length
            // array.
            if (tmpPermission.size() > 0)
                permissionsFlown = tmpPermission.toArray(new String[tmpPermission.size()]);
        } catch (Exception e) {
            // A failure is only printed; because the assignment is the last step of the try, the
            // method then returns null, which callers treat as nothing left to request.
            e.printStackTrace();
        }
        return permissionsFlown;
    }

}
