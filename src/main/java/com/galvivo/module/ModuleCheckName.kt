/*
 * Key strings for the modules' version maps. As const vals they are copied into callers at compile
 * time, so changing one means rebuilding its callers.
 */
package com.galvivo.module

/**
 * The names under which the modules' getVersionInfo() report the versions of themselves and of
 * the libraries they use.
 */
object ModuleCheckName {
    const val play_Services_Ads_Identifier = "play-services-ads-identifier"
    const val play_Services_Analytics = "play-services-analytics"
    const val hive_Promotion_Google_Inappreview = "hive-promotion-google-inappreview"
    const val google_Play_Review = "review"
}
