/*
 * Extension functions that fill a Basket and refresh it from a price calculation response. Adding
 * a product or combo merges it into an equal existing entry through that entry's add, or appends
 * it; a null list ignores the call. updateTransientInfo copies results by position, so the
 * response lists must follow the basket's order, and it builds topping-change text with
 * ToppingsDifference.
 */
package com.quavebex.dominos.io.models.basket

import extensions.showLoading
import logging.LogUtil

import android.content.Context

import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.findProduct
import com.quavebex.dominos.io.models.menu.getCategoryByProductId
import com.quavebex.dominos.io.models.profile.Coupon

/**
 * Matching uses ==, so an existing equal combo absorbs the new one rather than a duplicate entry
 * being appended.
 */
fun Basket.addCombo(comboObject: ComboObject) {
  comboObjects?.any { it != null && it == comboObject }?.let {
    if (it) {
      comboObjects?.first { it == comboObject }?.add(comboObject)
    } else {
      comboObjects?.add(comboObject)
    }
  }
}

/**
 * Null entries count as 0, so combos of quantity 2 and 1 plus a product of quantity 3 give 6.
 */
fun Basket.getBasketSize(): Int {
  var size = comboObjects?.sumBy { it?.getQuantityValue() ?: 0 } ?: 0
  size += basketProducts?.sumBy { it?.getQuantityValue() ?: 0 } ?: 0
  return size
}

/**
 * Discards earlier codes; a null argument leaves an empty list, and null coupons or null codes are
 * skipped.
 */
fun Basket.setCoupons(coupons: List<Coupon?>?) {
  this.coupons = arrayListOf()
  coupons?.forEach {
    it?.code?.let { code -> this.coupons?.add(code) }
  }
}


/**
 * Shows the loading indicator at full opacity before merging.
 */
fun Basket.addProduct(context: Context, basketProduct: BasketProduct) {
  context.showLoading(alpha = 255)


  basketProducts?.any { it != null && it == basketProduct }?.let {
    if (it) {
      basketProducts?.first { it == basketProduct }?.add(basketProduct)
    } else {
      basketProducts?.add(basketProduct)
    }
  }
}

/**
 * Yields an empty string when the product is null, its category is unknown, a topping list is null
 * or an exception is logged.
 */
fun getChangesFromDefault(basketProduct: BasketProduct, menu: Menu, style: Int): String? {
  var changes = ""
  try {
    val categoryByProduct = basketProduct.product?.let { menu.getCategoryByProductId(it.id) } ?: return ""
    if (basketProduct.product?.productToppings != null && (categoryByProduct.toppings != null)) {
      changes = ToppingsDifference(basketProduct.product?.productToppings, basketProduct.simpleToppings, categoryByProduct.toppings ?: arrayListOf()).getToppingInformation(style)
    }
  } catch (e: Exception) {
    LogUtil.log(e)
  }
  return changes
}


/**
 * The result is the first name with its topping changes on the next line, a blank line, then the
 * second name and its changes, each half compared with the menu product of the same id. A missing
 * second product, category or topping list stops the text after the second name; a null first
 * product, an unknown first category or a logged exception gives an empty string.
 */
fun getChangesFromDefaultHalfAndHalf(firstProduct: Product?, secondProduct: Product?, menu: Menu, style: Int,
                                     first: String, second: String): String? {

  if (firstProduct == null) {
    return ""
  }

  var changes = ""
  var firstDescription = first

  try {
    val categoryByProduct = menu.getCategoryByProductId(firstProduct.id) ?: return ""

    if ((firstProduct.productToppings != null) && (categoryByProduct.toppings != null)) {
      firstDescription = """
     ${first}
     ${(ToppingsDifference(menu.findProduct(firstProduct.id)?.productToppings, firstProduct.productToppings, categoryByProduct.toppings ?: arrayListOf()).getToppingInformation(style))}
     """.trimIndent()
    }
    if (secondProduct == null) {
      return """
                ${firstDescription}
                
                ${second}
                """.trimIndent()
    }

    // The second half is compared against the toppings of its own category.
    val secondCategory = menu.getCategoryByProductId(secondProduct.id)
            ?: return """
     ${firstDescription}
     
     ${second}
     """.trimIndent()

    if ((secondProduct.productToppings != null) && (secondCategory.toppings != null)) {

      changes = """
     ${firstDescription}
     
     ${second}
     ${(ToppingsDifference(menu.findProduct(secondProduct.id)?.productToppings, secondProduct.productToppings, secondCategory.toppings ?: arrayListOf()).getToppingInformation(style))}
     """.trimIndent()
    } else {
      return """
                ${firstDescription}
                
                ${second}
                """.trimIndent()
    }


  } catch (e: Exception) {
    LogUtil.log(e)
  }

  return changes
}


/**
 * Strips HTML after turning br tags into newlines and drops the final ", " only for a non-empty
 * offer, so ["<b>Free</b>", "Drink"] gives "Free, Drink".
 */
val DependentProduct.offerDescription: String
  get() {
    var description = ""

    offer?.forEach {
      description += "${removeHtmlTags(convertHtmlTags(it ?: ""))}, "
    }

    offer?.let {
      if (it.isNotEmpty()) {
        description = description.substring(0, description.length - 2)
      }
    }


    return description
  }


/**
 * A null response list sets that entry's prices to null.
 */
fun Basket.updateTransientInfo(menu: Menu, response: CalculatedResponse) {

  basketProducts?.forEachIndexed { index, basketProduct ->
    val calculatedBasketProduct = response.calculatedBasketProducts?.get(index)

    basketProduct?.newPrice = calculatedBasketProduct?.currentPrice

    basketProduct?.oldPrice = calculatedBasketProduct?.oldPrice

    basketProduct?.offerTitle = calculatedBasketProduct?.offerDescription

    if (basketProduct != null) {
      basketProduct.extraInformation = if (basketProduct.isHalfAndHalf) {

        val firstProduct = if (basketProduct.products?.isNotEmpty() == true) basketProduct.products?.get(0)
        else null
        val secondProduct = if (basketProduct.products?.isNotEmpty() == true) basketProduct.products?.get(1)
        else null

        getChangesFromDefaultHalfAndHalf(
                firstProduct,
                secondProduct,
                menu,
                0,
                first = basketProduct.products?.getOrNull(0)?.name ?: "",
                second = basketProduct.products?.getOrNull(1)?.name ?: ""
        )
      } else {
        getChangesFromDefault(basketProduct, menu, 0)
      }
    }
  }

  // Combos receive only prices; offers and topping text go to basketProducts alone.
  comboObjects?.forEachIndexed { index, comboObject ->

    val calculatedBasketProduct = response.combos?.get(index)

    comboObject?.price = calculatedBasketProduct?.currentPrice
    comboObject?.oldPrice = calculatedBasketProduct?.oldPrice

  }

  dependentItems = response.dependentItems

}
