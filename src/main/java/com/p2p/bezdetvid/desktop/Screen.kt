/*
 * Closed set of navigation destinations, so a when expression over Screen can cover every case.
 */
package com.p2p.bezdetvid.desktop

/**
 * Navigation destinations of the app.
 */
sealed interface Screen {
    data object Videos : Screen
    data object Favorites : Screen
    data object KidsLogin : Screen
    data class Player(val video: Video) : Screen
    data class Page(val page: CmsPage) : Screen
    data object Games : Screen
    data object Courses : Screen
    /**
     * Holds only the course id, not a whole course object like Player and Page do.
     */
    data class CourseDetail(val id: String) : Screen
}
