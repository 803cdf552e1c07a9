package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.Composable

// Restart entry for GamesScreen's recompose scope: recomposes GamesScreen.
@Composable
private fun gamesScreenLambda5(changed: Int, force: Int) {
    // Neither changed nor force is passed on; GamesScreen takes no arguments.
    GamesScreen()
}
