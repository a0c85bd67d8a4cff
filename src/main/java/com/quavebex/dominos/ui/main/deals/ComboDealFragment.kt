/*
 * Drives a combo-deal screen where the user fills each step of a Combo with a product, sees a live
 * price and then adds the combo to the basket. The Combo arrives through the fragment arguments
 * and is read in setupViews. It feeds both the header text and the lazily built StepAdapter, so
 * setupViews must run before anything touches the adapter. Step clicks open a product list through
 * the navigator, and the chosen product or half-and-half product comes back through
 * onActivityResult. It is stored on the step and triggers a price calculation on a separate
 * Basket, and the footer button finally copies the finished combo into the shared basket.
 */
package com.quavebex.dominos.ui.main.deals

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.quavebex.dominos.ui.base.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.ComboObject
import com.quavebex.dominos.io.models.basket.addCombo
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Combo
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Tag
import com.quavebex.dominos.io.models.menu.findDefaultSpec
import com.quavebex.dominos.io.models.menu.findOfferProducts
import com.quavebex.dominos.io.models.menu.isPizza
import controllers.BasketController
import controllers.MenuController
import com.quavebex.dominos.ui.main.deals.FragmentDealsBinding
import logging.LogUtil
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import formatting.formatText
import utils.FeatureFlags
import utils.onClick as clicks

class ComboDealFragment : BaseFragment<FragmentDealsBinding, DealsView, DealsViewModel>(), DealsView {

  private val dealsViewModel by viewModel<DealsViewModel>()
  private val menuController by inject<MenuController>()
  private val basketController by inject<BasketController>()

  /**
   * Built on first use, it reads combo's extra-custom-step flag at that moment, so if combo is
   * still null the flag is taken as false.
   */
  private val adapter by lazy {
    StepAdapter(
      menu = menu(),
      isExtraCustomStep = combo?.hasExtraCustomStep == true
    )
  }

  /**
   * Keyed by step position. setupSelectionMap puts each key as false, showProductPicker removes a
   * key when its picker opens, and nothing here writes true. Keys are inserted in ascending order,
   * so the first false key is the lowest step not yet visited.
   */
  private val stepSelected: MutableMap<Int, Boolean> = linkedMapOf()
  private var combo: Combo? = null

  private fun basket(): BasketController {
    return basketController
  }

  private fun menu(): MenuController {
    return menuController
  }

  private fun adapter(): StepAdapter {
    return adapter
  }

  /**
   * An out-of-range position is caught and yields an empty list, so the picker opens with no
   * products instead of crashing.
   */
  private fun offerProducts(position: Int): List<Product> = try {
    val offerProducts = menu().menu
        .findOfferProducts(adapter().getItem(position))
        .toMutableList()
    val isPizza = menu().menu.isPizza(offerProducts)
    // Pizza steps of combos that allow halves get an extra "half" entry
    if ((combo?.allowHalf == true) && isPizza) {
      val half = menu().menu.half
      // The added half entry sorts first with sorting -1, and isHalf is true only when the menu
      // defines a half; otherwise its texts stay null.
      offerProducts.add(
          Product().apply {
            name = half?.title
            description = half?.description
            imageUrl = half?.image_url
            sorting = -1
            isCustomizable = true
            modificationStamp = null
            isHalf = half != null
            available = true
            tag = Tag()
          }.copy()
      )
    }
    offerProducts
  } catch (e: IndexOutOfBoundsException) {
    e.printStackTrace()
    arrayListOf()
  }

  private fun firstUnselectedPosition(): Int {
    for (position in stepSelected.keys) {
      if (stepSelected[position] == false && stepSelected.isNotEmpty()) {
        return position
      }
    }
    return -1
  }

  /**
   * Returns -1 when every step has been visited, and showProductPicker treats -1 as nothing to
   * open.
   */
  private fun nextUnselectedPosition(): Int {
    return if (hasUnselectedSteps()) {
      firstUnselectedPosition()
    } else {
      -1
    }
  }

  private fun hasUnselectedSteps(): Boolean {
    return stepSelected.containsValue(false)
  }

  /**
   * Returns a ComboObject only when there are no non-extra steps or every one of them holds a
   * selected product or a half-and-half product; otherwise it returns null. Extra steps are left
   * out of that check, but their selections are still added in the loop below. A null combo also
   * gives null.
   */
  private fun buildComboObject(): ComboObject? {
    val notCustomSteps = adapter().items
        .filterNot { it?.isExtraStep == true }
    if (notCustomSteps.isEmpty() || notCustomSteps.all {
          it?.selectedProduct != null || it?.halfAndHalfBasketProduct != null
        }
    ) {
      val combo = combo?.let {
        ComboObject(it)
      }
      combo?.quantity = 1
      adapter().items
        .forEach { step ->
          step?.selectedProduct?.let {
            // A product with no chosen spec falls back to its default spec.
            combo?.addProduct(
              BasketProduct(it, it.selectedSpec ?: it.findDefaultSpec())
            )
          }
          step?.halfAndHalfBasketProduct?.let {
            combo?.addProduct(it)
          }
        }
      return combo
    }
    return null
  }

  /**
   * Wires the adapter's three click streams and attaches the adapter, then seeds stepSelected; if
   * the binding or recycler view is missing, only the seeding happens.
   */
  private fun setupSteps(view: View): View? {
    binding?.cl?.stepsRecyclerView?.let { stepsRecyclerView ->
      adapter().also { stepAdapter ->
        stepAdapter.submitItems(combo?.steps ?: arrayListOf())
        stepAdapter.productClicks()
            .doOnNext { position ->
              adapter().getItem(position)?.selectedProduct?.let { product ->
                if (product.isHalf != true) {
                  // A detail screen opens only for a product already chosen for that step, and
                  // never for the half entry.
                  getNavigator()?.showProductDetailWithoutPan(this@ComboDealFragment,
                      product, position)
                }
              }
            }
            .subscribe()
        stepAdapter.stepClicks()
            .doOnNext { (position, title) ->
              showProductPicker(position, title)
            }
            .subscribe()
        stepAdapter.customClicks()
            .doOnNext { position ->
              onCustomClicked(position)
            }.subscribe()
        stepsRecyclerView.adapter = stepAdapter
      }
    }
    setupSelectionMap()
    return view
  }

  /**
   * If the header view is absent, setupSteps is skipped, so neither the adapter nor the selection
   * map is set up.
   */
  private fun setupHeader() {
    binding?.cl?.header
        ?.let { bindComboInfo(it) }
        ?.let { setupSteps(it) }
  }

  private fun bindComboInfo(view: View): View {
    binding?.cl?.let { content ->
      view.isVisible = combo?.hasInfo == true
      content.tvTitle.text = combo?.title.orEmpty()
      content.tvSubtitle.text = combo?.description.orEmpty()
      content.tvTerms.text = combo?.terms.orEmpty()
    }
    return view
  }

  /**
   * Routes calculation success, calculation error and loading state to their observers, with this
   * fragment as lifecycle owner.
   */
  private fun observeViewModel() {
    createPresenter().run {
      val calculationState = calculationState()
      calculationState
          .success()
          .observe(this@ComboDealFragment, calculationSuccessObserver())
      calculationState
          .error()
          .observe(this@ComboDealFragment, calculationErrorObserver())
      loadingState()
          .loading()
          .observe(this@ComboDealFragment, loadingObserver())
    }
  }

  private fun setupSelectionMap() {
    // Every step row starts out as not yet selected
    val footerOffset = if (FeatureFlags.TaxConfig.isEnabled()) 2 else 1
    for (position in 0..(adapter().itemCount - footerOffset)) {
      stepSelected[position] = false
    }
  }

  private fun setupViews() {
    // Reads the key written by newInstance.
    combo = arguments?.getParcelable("arg_combp")
    binding?.coverImg?.let {
      Glide.with(requireContext())
          .load(combo?.imageUrl)
          .placeholder(R.drawable.img_deal_placeholder)
          .centerCrop()
          .dontAnimate()
          .dontTransform()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(it)
    }
    binding?.closeImageView?.clicks { closeScreen() }
    binding?.footer?.custom?.clicks { submitResult() }
  }

  /**
   * Unlike addComboToBasket, this writes into the shared basket; with an incomplete combo nothing
   * happens and the screen stays open.
   */
  private fun submitResult() {
    val comboObject = buildComboObject()
    if (comboObject != null) {
      basket().basket.addCombo(comboObject)

      // Request code 18 with manual_update false is sent to the fragment that opened this screen.
      targetFragment?.onActivityResult(
          18, Activity.RESULT_OK,
          Intent().apply {
            putExtra("manual_update", false)
          }
      )
      closeScreen()
    }
  }

  private fun showProductPicker(position: Int, title: String? = null) {
    if (position != -1) {
      // Removing the key marks the step as visited, so nextUnselectedPosition will not return it
      // again.
      stepSelected.remove(position)
      getNavigator()?.showProductsList(
          parentFragment = this@ComboDealFragment, products = offerProducts(position).toMutableList(),
          selectedPosition = position, title = title
      )
    }
  }

  private fun onCustomClicked(position: Int) {
    adapter().selectCustomStep(position)
    addComboToBasket()
  }

  /**
   * Prices the combo alone in a fresh Basket, leaving the shared basket untouched; the result
   * returns through onBasketCalculated.
   */
  private fun addComboToBasket() {
    val comboObject = buildComboObject()
    if (comboObject != null) {
      val basket = Basket()
      basket.addCombo(comboObject)
      createPresenter().calculateBasket(basket)
    } else {
      LogUtil.log("comboObject is null")
    }
  }

  private fun onHalfAndHalfSelected(position: Int, basketProduct: BasketProduct?) {
    adapter().also { stepAdapter ->
      stepAdapter.getItem(position)?.halfAndHalfBasketProduct = basketProduct
      stepAdapter.notifyDataSetChanged()
    }
    addComboToBasket()
  }

  private fun onProductSelected(position: Int, product: Product?) {
    adapter().also { adapter ->
      adapter.getItem(position)?.selectedProduct = product
      adapter.notifyDataSetChanged()
    }
    val totalComboSteps = combo?.steps?.size ?: 0
    // Auto-advance example: with 3 steps and 3 rows, a choice at position 0 or 1 opens the picker
    // for the lowest unvisited step, while a choice at the last position 2 does not.
    if (totalComboSteps > 1 && position < adapter().items.size - 1) {
      val nextUnselectedPosition = nextUnselectedPosition()
      showProductPicker(nextUnselectedPosition)
    }
    addComboToBasket()
  }

  /**
   * A non-null price shows the badge and hides the deal summary; null does the reverse.
   */
  private fun updatePrice(price: String?) {
    if (price != null) {
      setPriceText(price)
      binding?.footer?.priceBadge?.isVisible = true
      binding?.dealSummary?.summary?.isVisible = false
    } else {
      binding?.footer?.priceBadge?.isVisible = false
      binding?.dealSummary?.summary?.isVisible = true
    }
  }

  private fun setPriceText(
    price: String
  ) {
    binding?.footer?.priceTv?.text = formatText(
        getString(
            R.string.price_pound_format,
            price.toDouble()
        )
    )
  }

  override fun createBinding(
    inflater: LayoutInflater,
    container: ViewGroup?
  ): FragmentDealsBinding = FragmentDealsBinding.inflate(
      inflater,
      container,
      false
  )

  override fun createPresenter(): DealsViewModel {
    return dealsViewModel
  }

  /**
   * Reads only the first calculated combo, which matches the single combo that addComboToBasket
   * puts in its basket; an empty or null list hides the badge.
   */
  override fun onBasketCalculated(response: CalculatedResponse) {
    val calculatedCombos = response.combos

    if (!calculatedCombos.isNullOrEmpty()) {
      val combo = calculatedCombos.first()
      val price = combo?.currentPrice
      updatePrice(price)
    } else {
      updatePrice(null)
    }
  }

  /**
   * Observers are registered first, then setupViews loads combo before setupHeader first touches
   * the lazy adapter.
   */
  override fun onViewReady() {
    super.onViewReady()
    observeViewModel()
    setupViews()
    setupHeader()
  }

  override fun shouldExpandOnDrag(): Boolean {
    return true
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK && requestCode == 16 ||
        requestCode == 17 ||
        requestCode == 22
    ) {
      // Request 22 returns a half-and-half BasketProduct and the other codes return a single
      // Product; both carry the step index under selected_pos.
      data?.extras?.also { bundle ->
        if (requestCode == 22) {
          onHalfAndHalfSelected(
              bundle.getInt("selected_pos"),
              bundle.getParcelable("half_deal_product")
          )
        } else {
          val position = bundle.getInt("selected_pos")
          val product = bundle.getParcelable<Product>("selected_product")
          onProductSelected(position, product)
        }
      }
    }
  }

  companion object {
    /**
     * Stores the combo under the key that setupViews reads back.
     */
    fun newInstance(combo: Combo): ComboDealFragment {
      val bundle = Bundle().apply {
        putParcelable("arg_combp", combo)
      }
      return ComboDealFragment()
          .apply {
            arguments = bundle
          }
    }
  }
}
