/*
 * Encodes a billing order id, a few short key=value flags and a user-data tail into one
 * "|"-separated string, and decodes such a string back. Builder.build writes the string and `from`
 * reads it. Both sides share the companion's one-letter keys and codes, and the parsed values end
 * up in dataMap. The getters map those codes back to "inapp"/"subs", a consumable flag and the
 * user data. For example,
 * newBuilder("A").setConsumable(true).setProductType("subs").setUserData("x").build() gives
 * "A|c=t&p=s|x".
 */
package com.linecorp.billing.google.data

import com.linecorp.billing.google.Logger

// Format: orderId|key=value&key=value|userData
class ProfileId private constructor(profileString : String?) {

    private val  dataMap : MutableMap<String, String> = mutableMapOf()

    init {
        // A null string leaves dataMap empty, so productType is "inapp", isConsumable is false,
        // userData is "" and lineBillingOrderId is null.
        profileString?.let {
            // limit = 3 keeps any "|" inside the user data, so "A|c=t|x|y" splits into "A", "c=t"
            // and "x|y".
            val list = it.split(RESERVED_DELIMETER, limit = 3)
            list.getOrNull(0)?.run {
                dataMap[KEY_ORDER_ID] = this
            }
            list.getOrNull(1)?.let {
                it.split(AMPERSAND)
                    .forEach {
                        if (it.contains(ASSIGN)) {
                            // Without a limit, "k=a=b" splits into three tokens and only "a" is
                            // stored for "k".
                            val token = it.split(ASSIGN)
                            val key = token.getOrNull(0)
                            val value = token.getOrNull(1)
                            if (key != null && value != null) {
                                dataMap[key] = value
                            }
                            Logger.v("parsed profileId: $key:$value")
                        }
                }
            }
            list.getOrNull(2)?.run {
                dataMap[KEY_USER_DATA] = this
                Logger.v("parsed profileId userData: $this")
            }
        }
    }

    val isConsumable : Boolean
        get() = dataMap.contains(KEY_CONSUMABLE) &&  dataMap[KEY_CONSUMABLE] == VALUE_TRUE

    val productType : String
        get() = if ( ! dataMap.contains(KEY_PRODUCT_TYPE))
                "inapp"
            else when (dataMap[KEY_PRODUCT_TYPE]) {
                VALUE_SUBS -> "subs"
                VALUE_INAPP -> "inapp"
                else -> ""
            }

    val userData : String
        get() = if (dataMap.contains(KEY_USER_DATA))
            dataMap[KEY_USER_DATA] ?: ""
        else
            ""

    /**
     * Non-null whenever a string was given, because split always returns at least the first
     * element.
     */
    val lineBillingOrderId : String?
        get() = dataMap[KEY_ORDER_ID]

    class Builder(private val lineBillingOrderId: String) {

        /**
         * mutableMapOf keeps insertion order, so flags are written in the order their setters were
         * called.
         */
        private val dataMap = mutableMapOf<String, String>()
        private var userData = ""

        fun setConsumable(consumable: Boolean) = apply {
            dataMap[KEY_CONSUMABLE] =
                if (consumable) VALUE_TRUE else VALUE_FALSE
        }

        fun setProductType(productType: String) = apply {
            // Any other value writes no product key, so parsing later reports "inapp".
            if (productType == "inapp" || productType == "subs") {
                dataMap[KEY_PRODUCT_TYPE] = when (productType) {
                    "subs" -> VALUE_SUBS
                    "inapp" -> VALUE_INAPP
                    else -> ""
                }
            }
        }

        fun setUserData(userData: String) = apply {
            // The user data is cut to its first 50 UTF-16 chars.
            this.userData =
                if (userData.length > USER_DATA_LIMIT) userData.substring(0, USER_DATA_LIMIT) else userData
        }

        fun build() : String {
            // The "|" postfix is added even when no flags are set, giving "A||x" and keeping the
            // user data in the third field.
            val profileData = dataMap.entries.joinToString(AMPERSAND, postfix = RESERVED_DELIMETER) { it.key + ASSIGN + it.value } + userData
            val sb = StringBuilder().apply {
                append(lineBillingOrderId).append('|')
                append(profileData)
            }

            Logger.v("built profileId: $profileData")

            return sb.toString()
        }
    }

    companion object {

        fun newBuilder(orderId: String) : Builder = Builder(orderId)

        fun from(profileString: String?) : ProfileId = ProfileId(profileString)

        private const val KEY_ORDER_ID = "o"
        private const val KEY_CONSUMABLE = "c"
        private const val KEY_USER_DATA = "u"
        private const val KEY_PRODUCT_TYPE = "p"
        private const val USER_DATA_LIMIT = 50
        private const val VALUE_SUBS = "s"
        private const val VALUE_INAPP = "i"
        private const val VALUE_TRUE = "t"
        private const val VALUE_FALSE = "f"
        private const val AMPERSAND = "&"
        private const val ASSIGN = "="
        private const val RESERVED_DELIMETER = "|"
    }
}
