// Backend stand-in: loyalty (counters, history, referral code), the game, the pages with their
// links, the loyalty terms page they link to and the legal page texts.
package backend

import com.quavebex.dominos.io.models.game.GameCodeRequest
import com.quavebex.dominos.io.models.game.GameResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyCountersResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyReferralResponse
import com.quavebex.dominos.io.models.profile.Links
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.web.WebLawsResponse
import di.API_BASE_URL_PROPERTY

/**
 * Loyalty points are the sum of the user's history. A reward comes every [REWARD_STEP] points;
 * joining the programme gives [WELCOME_POINTS], a winning game code [WIN_POINTS].
 *
 * The game: a code must be a whole number above 0 and each code plays once per user. A code that
 * is a multiple of [WINNING_DIVISOR] wins.
 *
 * A user's referral code is the first 12 characters of their id, the length sign-up takes.
 */
object LoyaltyEndpoints : Endpoints {

    const val REWARD_STEP = 100
    const val WELCOME_POINTS = 10
    const val WIN_POINTS = 50
    const val WINNING_DIVISOR = 7

    override val routes: Map<String, Handler> = mapOf(
        "GET loyalty/counters" to ::counters,
        "GET loyalty/history" to ::history,
        "GET loyalty/referral-code" to ::referralCode,
        "POST game/play" to ::play,
        "GET pages" to ::pages,
        "GET pages/laws" to ::laws,
        "GET docs/loyalty-terms.html" to ::terms
    )

    /** The legal pages by key: title and HTML. */
    private val laws = mapOf(
        "legal_notice" to ("Legal notice" to "<h1>Legal notice</h1><p>This app is run by the operator of the stores listed in it.</p>"),
        "data_privacy" to ("Data privacy" to "<h1>Data privacy</h1><p>We keep your account details only to take and deliver your orders.</p>"),
        "t_c" to ("Terms and conditions" to "<h1>Terms and conditions</h1><p>Orders are confirmed once the store accepts them.</p>")
    )

    /** The information pages; the last is the game's terms. */
    private val pages = listOf(
        Page("About us", "<h1>About us</h1><p>Fresh dough every day.</p>"),
        Page("Loyalty programme", "<h1>Loyalty programme</h1><p>Every $REWARD_STEP points bring a reward.</p>"),
        Page("Game terms", "<h1>Game terms</h1><p>Each code plays once. A winning code adds $WIN_POINTS points.</p>")
    )

    /** Adds points to the user's history: newest first. */
    fun award(user: BackendState.User, description: String, points: Int) {
        user.loyaltyHistory.add(0, LoyaltyHistoryResponse.Entry(java.time.LocalDate.now().toString(), description, points))
    }

    private fun counters(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val points = user.loyaltyHistory.sumOf { it.points }
        Reply(LoyaltyCountersResponse(points, (points / REWARD_STEP + 1) * REWARD_STEP).succeeded())
    }

    private fun history(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        Reply(LoyaltyHistoryResponse(user.loyaltyHistory.toList()).succeeded())
    }

    private fun referralCode(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        Reply(LoyaltyReferralResponse(user.id.take(12).uppercase()).succeeded())
    }

    private fun play(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val code = request.bodyAs(GameCodeRequest::class.java)?.code?.trim()?.toLongOrNull()
        when {
            code == null || code <= 0 -> Reply(GameResponse().failed("This code is not valid."))
            !user.playedCodes.add(code) -> Reply(GameResponse().failed("This code has already been played."))
            code % WINNING_DIVISOR == 0L -> {
                award(user, "Game code $code", WIN_POINTS)
                Reply(GameResponse(GameResponse.Data(true, "You won $WIN_POINTS points!")).succeeded())
            }
            else -> Reply(GameResponse(GameResponse.Data(false, "No luck this time. Try another code.")).succeeded())
        }
    }

    private fun pages(request: Request, state: BackendState): Reply {
        val base = System.getProperty(API_BASE_URL_PROPERTY).orEmpty()
        val links = Links(
            allergens = Links.Link("Allergens", base + "docs/allergens.pdf"),
            moreTerms = Links.Link("Loyalty programme terms", base + "docs/loyalty-terms.html")
        )
        return Reply(PagesResponse(pages, links).succeeded())
    }

    /** The loyalty programme's terms that the pages link to, from the programme's rules. */
    private fun terms(request: Request, state: BackendState): Reply {
        val html = "<html><body><h1>Loyalty programme terms</h1><p>Joining needs a birthday on your profile and brings " +
            "$WELCOME_POINTS points. A winning game code adds $WIN_POINTS points. Every $REWARD_STEP points bring a reward.</p></body></html>"
        return Reply(200, html.toByteArray(), contentType = "text/html; charset=utf-8")
    }

    private fun laws(request: Request, state: BackendState): Reply {
        val (title, content) = laws[request.query["key"]]
            ?: return Reply(WebLawsResponse().failed("There is no such page."))
        return Reply(WebLawsResponse(title, content).succeeded())
    }
}
