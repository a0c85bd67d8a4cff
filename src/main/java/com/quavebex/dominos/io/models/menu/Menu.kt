/*
 * Holds a menu response that Gson fills from JSON keys such as "categories" and "topping_groups",
 * and lets it be passed through an Android Parcel. Every constructor field may be null.
 * writeToParcel writes a 0/1 presence int before each field, and for lists it also writes a size
 * and a flag for each element. Creator.createFromParcel reads the same ints back in the same
 * order, so the two methods must always be changed together. Two computed getters give the visible
 * categories and whether prices are shown.
 */
package com.quavebex.dominos.io.models.menu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.quavebex.dominos.io.models._base.BaseResponse

/**
 * Keep the parameter order in step with the parcel code. createFromParcel passes its arguments by
 * position, so reordering or inserting a parameter would put parcel values into the wrong fields.
 */
data class Menu(
    @Expose
    @SerializedName("settings")
    val settings: Settings? = null,

    @Expose
    @SerializedName("rules")
    val rules: Rule? = null,

    @Expose
    @SerializedName("filters")
    val filter: Filter? = null,

    @Expose
    @SerializedName("upsells")
    val upSell: UpSell? = null,

    @Expose
    @SerializedName("categories")
    val menuCategories: MutableList<MenuCategory?>? = mutableListOf(),

    @Expose
    @SerializedName("topping_groups")
    val toppingGroups: MutableList<ToppingsGroup?>? = mutableListOf(),

    @Expose
    @SerializedName("pansizes")
    val pansizes: MenuPanSize? = null,

    @Expose
    @SerializedName("combos")
    val combos: MenuCombo? = null,

    @Expose
    @SerializedName("donation")
    val donation: Donation? = null,

    @Expose
    @SerializedName("half")
    val half: Half? = null,

    @Expose
    @SerializedName("tips")
    val tips: Tips? = null,

    @Expose
    @SerializedName("pizza_groups")
    val pizzaGroups: MutableList<PizzaGroup?>? = mutableListOf(),

    @Expose
    @SerializedName("pizza_groups_active")
    val hasPizzaGroups: Boolean? = false,

    @Expose
    @SerializedName("product_groups")
    val productGroups: MutableList<ProductGroup?>? = mutableListOf()
) : BaseResponse(), Parcelable {

    // Only the categories marked as visible
    val availableCategories: List<MenuCategory?>?
        get() = menuCategories?.filter { it != null && it.isCategoryVisible() }?.toMutableList()

    /**
     * This is true only when rules exist and calculationsPriceHidden is not true. A null flag
     * counts as not hidden, but null rules hide prices. For example, rules with a null flag give
     * true, and no rules at all give false.
     */
    val showProductPrices: Boolean
        get() = rules != null && rules.calculationsPriceHidden != true

    /**
     * Fields are written in constructor order because createFromParcel reads them positionally. A
     * field written out of order, or left out, would make every later read consume the wrong ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (settings == null) {parcel.writeInt(0)}
        else {
            // The presence flag goes first so the reader knows whether to call Settings.CREATOR or
            // return null without reading anything more.
            parcel.writeInt(1)
            settings.writeToParcel(parcel, flags)
        }

        if (rules == null) {parcel.writeInt(0)}
        else {
            parcel.writeInt(1)
            rules.writeToParcel(parcel, flags)
        }
        if (filter == null) {parcel.writeInt(0)}
        else {
            parcel.writeInt(1)
            filter.writeToParcel(parcel, flags)
        }
        if (upSell == null) {parcel.writeInt(0)}
        else {
            parcel.writeInt(1)
            upSell.writeToParcel(parcel, flags)
        }
        // Each list is written as a presence flag, then its size, then for each element either 0
        // (null) or 1 followed by the element's data. For example, [a, null] writes 1, 2, 1, a's
        // data, 0.
        if (menuCategories == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(menuCategories.size)
            menuCategories.forEach {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        if (toppingGroups == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(toppingGroups.size)
            toppingGroups.forEach {
                // A null element still takes a slot, marked by 0, so list positions and the size
                // stay consistent when read back.
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        if (pansizes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pansizes.writeToParcel(parcel, flags)
        }
        if (combos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            combos.writeToParcel(parcel, flags)
        }
        if (donation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            donation.writeToParcel(parcel, flags)
        }
        if (half == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            half.writeToParcel(parcel, flags)
        }
        if (tips == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            tips.writeToParcel(parcel, flags)
        }
        if (pizzaGroups == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pizzaGroups.size)
            pizzaGroups.forEach {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // The nullable Boolean takes two ints so that null, false and true stay distinct: null
        // writes 0, false writes 1 then 0, and true writes 1 then 1.
        if (hasPizzaGroups == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (hasPizzaGroups) 1 else 0)
        }
        if (productGroups == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productGroups.size)
            productGroups.forEach {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Menu> {
        override fun createFromParcel(parcel: Parcel): Menu {
            // Kotlin evaluates these arguments left to right, and each readInt consumes the next
            // int. The order of the lines here must therefore match the write order in
            // writeToParcel exactly.
            return Menu(
                parcel.readInt().let { if (it == 0) null else Settings.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else Rule.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else Filter.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else UpSell.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else ArrayList<MenuCategory?>().apply {
                    // The range end is evaluated once, before the loop starts, so the size int is
                    // read before any element flags. A size of 0 gives an empty list rather than
                    // null.
                    for(i in 0 until parcel.readInt()) {
                        add(parcel.readInt().let {
                            if (it == 0) null else MenuCategory.CREATOR.createFromParcel(parcel)
                        })
                    }
                } },
                parcel.readInt().let { if (it == 0) null else ArrayList<ToppingsGroup?>().apply {
                    for(i in 0 until parcel.readInt()) {
                        add(parcel.readInt().let {
                            if (it == 0) null else ToppingsGroup.CREATOR.createFromParcel(parcel)
                        })
                    }
                } },
                parcel.readInt().let { if (it == 0) null else MenuPanSize.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else MenuCombo.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else Donation.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else Half.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else Tips.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let { if (it == 0) null else ArrayList<PizzaGroup?>().apply {
                    for(i in 0 until parcel.readInt()) {
                        add(parcel.readInt().let {
                            if (it == 0) null else PizzaGroup.CREATOR.createFromParcel(parcel)
                        })
                    }
                } },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0},
                parcel.readInt().let { if (it == 0) null else ArrayList<ProductGroup?>().apply {
                    for(i in 0 until parcel.readInt()) {
                        add(parcel.readInt().let {
                            if (it == 0) null else ProductGroup.CREATOR.createFromParcel(parcel)
                        })
                    }
                } }
            )
        }

        /**
         * Parcel uses this when it reads arrays of Menu; each slot starts as null.
         */
        override fun newArray(size: Int): Array<Menu?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Menu> = Creator()
    }
}
