/*
 * Maps French category keywords to drawable resources for Smart CCI news cells. getDrawableFor
 * picks the first keyword that appears in a category name and falls back to the management
 * drawable.
 */
package com.norlenor.fabdroid.bean.CategoryExtensions

import com.norlenor.fabdroid.R
import com.norlenor.fabdroid.bean.Category
import com.norlenor.monsherif.utils.ExceptionUtils

class CategorySmartCCI : Category(){
    companion object{
        /**
         * Entries are checked in insertion order and the first match wins. For example, "Baromètre
         * innovation" matches "baromètre" before "innovation" and gets management. The short key
         * "er" matches any name containing those two letters.
         */
        val categoriesImages = mutableMapOf(
            Pair("optimiste",R.drawable.management),
            Pair("baromètre",R.drawable.management),
            Pair("innovation",R.drawable.barometre_innovation),
            Pair("big data",R.drawable.management),
            Pair("étudiant",R.drawable.management),
            Pair("patrimoine",R.drawable.management),
            Pair("formation",R.drawable.management),
            Pair("influence",R.drawable.management),
            Pair("international",R.drawable.international),
            Pair("manage",R.drawable.management),
            Pair("rétrospective",R.drawable.management),
            Pair("green life",R.drawable.the_green_life),
            Pair("réseau",R.drawable.management),
            Pair("er",R.drawable.management))
        fun getDrawableFor(categoryName: String): Int{
            try {
                // Passing true to contains makes each key match as a case-insensitive substring of
                // the name, not as a whole word.
                val filteredMap = categoriesImages.filter { categoryName.contains(it.component1(), true) }
                if (filteredMap.isNotEmpty()){
                    return filteredMap.entries.first().value
                }
            } catch (e: Exception) {
                ExceptionUtils(e)
            }
            // This is reached when no key matches or when the lookup throws.
            return R.drawable.management
        }
    }
}
