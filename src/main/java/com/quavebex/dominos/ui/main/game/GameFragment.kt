/*
 * Runs the game screen: a numeric code typed by the user goes through submitGameCode to
 * GameViewModel, which answers through the GameView callbacks overridden here. A game result spins
 * the result image for 4500 ms and, 500 ms in, starts a three-phase wobble of the roulette image.
 * When the spin ends, restoreControls re-enables input and shows the stored message. Pages loaded
 * at start supply lastPage for the PDF button.
 */
package com.quavebex.dominos.ui.main.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.game.GameCodeRequest
import com.quavebex.dominos.io.models.game.GameResponse
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import databinding.GameBinding
import extensions.getText
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.ClickUtils

class GameFragment : BaseFragment<GameBinding, GameView, GameViewModel>(), GameView {
    override fun createPresenter(): GameViewModel = gameViewModel
    private var loadingAnimator: ObjectAnimator? = null
    /**
     * Each wobble phase reassigns rotationAnimator, so it points at the phase started last.
     */
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Read by restoreControls when the spin ends; onGameResult overwrites it on each result, null
     * included.
     */
    private var message: String? = null

    private var lastPage: Page? = null

    private val gameViewModel by viewModel<GameViewModel>()
    override fun initViews() {
        super.initViews()
        setNavigationIcon(null)
        setTitle(getString(R.string.main_game_title))
        setSubtitle("")
    }

    override fun initScreen() {
        super.initScreen()
        // Observers are attached before loadPages starts the request, so its result and status
        // reach the handlers.
        observeViewModel()
        bindClickListeners()
        enableRefresh()
        stopRefreshing()
        gameViewModel.loadPages()
    }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): GameBinding = GameBinding.inflate(inflater, parent, false)

    // Observar el ViewModel
    private fun observeViewModel() {
        gameViewModel.apply {
            gameState.result.observe(this@GameFragment, gameResult)
            gameState.status.observe(this@GameFragment, gameStatus)
            profileState.result.observe(this@GameFragment, profileResult)
            profileState.status.observe(this@GameFragment, profileStatus)
            authState.result.observe(this@GameFragment, authResult)
        }
    }

    private fun bindClickListeners() {
        binding?.play?.let {
            ClickUtils.bindClick(it) { submitGameCode() }
        }
        binding?.btnReloadPages?.let {
            ClickUtils.bindClick(it) { showRules() }
        }
        binding?.btnPdf?.let {
            ClickUtils.bindClick(it) { openLastPage() }
        }
    }

    // === Animaciones ===

    private fun startWobble() {

        // First wobble phase: 0 to -15 degrees, played 14 times (one run plus 13 repeats) at 200
        // ms each, 2800 ms in total, then chains to startQuickWobble from onAnimationEnd.
        rotationAnimator = ObjectAnimator.ofFloat(binding?.imgRoulette, "rotation", 0f, -15f).apply {
            repeatCount = 13
            interpolator = DecelerateInterpolator()
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Encadenar con la siguiente fase
                    startQuickWobble()
                }
            })
            start()
        }
    }

    private fun startQuickWobble() {
        // Three runs of 250 ms, 750 ms in total, before the final phase.
        rotationAnimator = ObjectAnimator.ofFloat(binding?.imgRoulette, "rotation", 0f, -15f).apply {
            repeatCount = 2
            interpolator = DecelerateInterpolator()
            duration = 250
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Encadenar con la última fase
                    startFinalWobble()
                }
            })
            start()
        }
    }

    private fun startFinalWobble() {
        // A single 400 ms run that leaves the roulette at -15 degrees; restoreControls puts it
        // back to 0.
        rotationAnimator = ObjectAnimator.ofFloat(binding?.imgRoulette, "rotation", 0f, -15f).apply {
            interpolator = DecelerateInterpolator()
            duration = 400
            start()
        }
    }

    private fun showResult(countdown: Int) {
        binding?.inputCode?.isEnabled = false
        binding?.play?.isEnabled = false

        // Dar más vueltas según el valor del countdown
        val totalRotation = 1080 + (countdown * 24).toFloat()

        loadingAnimator = ObjectAnimator.ofFloat(binding?.animResult, "rotation", 0f, totalRotation).apply {
            interpolator = DecelerateInterpolator() // se desacelera al final
            duration = 4500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // After this 500 ms delay the three phases end near 500 + 2800 + 750 + 400 =
                    // 4450 ms, just before this spin ends.
                    val handler = Handler()
                    handler.postDelayed({
                        startWobble()
                    }, 500)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Controls stay disabled from showResult until here, so a second code cannot
                    // be sent while the spin runs.
                    restoreControls()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }
            })
            start()
        }
    }

    private fun restoreControls() {
        binding?.inputCode?.isEnabled = true
        binding?.play?.isEnabled = true
        binding?.imgRoulette?.rotation = 0f
        message?.let { messageHelper?.showMessage(it) }
    }

    private fun submitGameCode() {
        // The trimmed text, not the parsed number, is sent, so " 007 " goes out as "007".
        val code = binding?.inputCode?.getText()?.trim()
        try {
            // Empty text, 0 and negative numbers reach the else branch and show the verification
            // message; toLong runs only after the emptiness check.
            if (code != null && code != "" && code.toLong() > 0L) {
                gameViewModel.fetchGame(GameCodeRequest(code))
            } else {
                messageHelper?.showMessage(getString(R.string.game_error_code_verified))
            }
        } catch (exp: NumberFormatException) {
            binding?.inputCode?.let {
                it.error = ""
            }
            exp.printStackTrace()
        }
    }

    private fun showRules() {
        navigator?.showGameRules()
    }

    private fun openLastPage() {
        navigator?.showWebDialog(lastPage, null, false)
    }

    // === Callbacks de la vista ===
    override fun onGameResult(gameResponse: GameResponse) {
        super.onGameResult(gameResponse)
        // A missing data object counts as a loss, since isWin == true is false for null.
        if (gameResponse.data?.isWin == true) {
            showResult(0)
        } else {
            showResult(1)
        }
        // This is assigned after the spin starts, but restoreControls reads it only when the 4500
        // ms spin ends, so it sees this value.
        message = gameResponse.data?.message
    }

    override fun onError(error: String) {
        super.onError(error)
        stopRefreshing()
        this.message = error
        messageHelper?.showMessage(error)
    }

    override fun onPagesLoaded(pages: PagesResponse) {
        super.onPagesLoaded(pages)
        lastPage = pages.pages?.lastOrNull()
    }

    override fun onPagesError(error: String) {
        super.onPagesError(error)
        stopRefreshing()
        messageHelper?.showMessage(error)
    }

    override fun onRefresh() {
        super.onRefresh()
        stopRefreshing()
    }
}
