// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.game.rules

import com.quavebex.dominos.placeholder.PlaceholderSheet

class GameRulesFragment : PlaceholderSheet()
