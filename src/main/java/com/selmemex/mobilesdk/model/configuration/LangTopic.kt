package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * One information topic in one language; icon names a key of ConsentConstants.topicIcons.
 */
@Serializable
data class LangTopic(
    val title: String? = null,
    val description: String? = null,
    val icon: String? = null
)
