/*
 * Dresses a girl figure in a skeletal armature, with clothes, hair and colours chosen at random
 * and shaped by the current temperature and the girl's age. randomise() rolls flags such as coat,
 * pants, sleeves and gloves, plus hair, hat and shoe indices and their colours, into private
 * fields. buildArmature() then lets the parent build the skeleton and attaches parts to the head,
 * body, hand and leg bones according to those fields. So the parts drawn reflect the most recent
 * randomise() call, and the companion constants give the meaning of each index.
 */
package yo.lib.gl.town.man

import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone

import rs.lib.mp.color.ColorUtil
import rs.lib.mp.color.HslUtil
import rs.lib.mp.display.Container
import rs.lib.mp.math.MathUtil
import rs.lib.util.RandomUtil

class GirlBody(private val girl: Girl, armatureFactory: ArmatureFactory) : ManBody(girl, armatureFactory) {
    private var pelvis = false
    private var jacket = false
    private var zipper = false
    private var coat = false
    private var pants = false
    private var shirt = false
    private var sleeves = false
    /**
     * One of the hair constants, from SHORT (0) to PONY_TAIL (4); it decides which hair parts
     * addHair attaches.
     */
    private var hairIndex: Int = SHORT
    private var hairBangs = false
    private var hairBangsRight = false
    private var collar = false
    private var socks = false
    private var gloves = false
    /**
     * Weights per hat index: slot 0 is the no-hat weight, and slots 1 to 4 match POMPOM, CUP,
     * BEANIE and FUR_HAT, so the array has HAT_COUNT (5) entries.
     */
    private val pHat = FloatArray(HAT_COUNT)
    private var jacketColor = 0xFFFFFF
    private var pompomColor = 0xFFFFFF
    private var hatEdgeColor = 0xFFFFFF
    private var zipperColor = 0xFFFFFF
    private var pantsColor: Int = 0xFFFFFF
    private var socksColor: Int = 0xFFFFFF
    private var glovesColor = 0xFFFFFF
    /**
     * Weights indexed by BOOT (0) and SHOE (1), filled by randomise before weightedIndex picks
     * shoeIndex.
     */
    private val pShoe = FloatArray(SHOE_COUNT)
    private var shoeIndex = BOOT
    private var backpackColor = 0
    /**
     * Colour of the thigh and leg parts and of the pelvis piece: pantsColor when pants are worn,
     * otherwise a stocking colour or bare skin.
     */
    private var legColor: Int = 0xFFFFFF

    private fun addBody(man: Armature) {
        val body = man.findBone("Body")
        if (collar) {
            body.addWithLight("collar", coatColor)
        }
        if (jacket) {
            body.addWithLight("jacket", jacketColor)
        }
        if (coat) {
            body.addWithLight("coat", coatColor)
        }
        if (shirt) {
            body.addWithLight("shirt", coatColor)
        }
        // The pelvis piece depends on shirt, and randomise sets shirt equal to pants, so it is
        // drawn only with pants and takes legColor, which is then pantsColor.
        if (shirt) {
            body.addWithColor("pelvis", legColor)
        }
        if (zipper) {
            body.addWithColor("zipper", zipperColor)
        }
        if (backpack) {
            body.addWithLight("backpack", backpackColor)
        }
    }

    private fun addFace(head: Bone) {
        head.addWithLight("skin", skinTone)
        head.addWithLight("face", skinTone)
    }

    private fun addHair(man: Armature, head: Bone) {
        // hat index 0 means no hat
        val hasHat = hatIndex != 0
        if (!hasHat) {
            // The short hair cap also serves as the base under the ponytail and pigtails.
            if (hairIndex == PONY_TAIL || hairIndex == PIG_TAILS || hairIndex == SHORT) {
                head.addWithColor("hairShort", hairColor)
            }
        }

        if (!hasHat) {
            if (hairIndex == CARE) {
                head.addWithColor("hair3", hairColor)
            }
        }

        if (!hasHat) {
            if (hairIndex == LONG) {
                head.addWithColor("hair4", hairColor)
            }
        }

        // Without a dedicated ponytail bone the ponytail goes into a container on the head
        var ponyTail: Bone? = man.findBoneOrNull("HeadPonytail")
        var ponyTailDob: Container? = null
        if (ponyTail == null) {
            // The ponytail parts then go into this container and are attached to the head bone
            // instead.
            ponyTailDob = head.addShallowDob("ponyTail") as Container?
            ponyTail = head
        }
        if (!hasHat) {
            if (hairIndex == PONY_TAIL) {
                // The elastic reuses hatColor, which randomise rolls even when no hat is chosen.
                ponyTail.addWithColor(ponyTailDob, "elastic", hatColor)
                ponyTail.addWithColor(ponyTailDob, "hair", hairColor)
            }
        }
        if (!hasHat) {
            if (hairIndex == PIG_TAILS) {
                val pigTails = head.addDob("pigTails") as Container
                // The non-null assertions throw if the pigTails container lacks an elastic or hair
                // child.
                pigTails.getChildByNameOrNull("elastic")!!.setColor(hatColor)
                pigTails.getChildByNameOrNull("hair")!!.setColor(hairColor)
            }
        }

        if (hairBangs) {
            // Pigtails get no bangs. A scaleX of -1 mirrors the bangs horizontally, so
            // hairBangsRight flips their side.
            if (hairIndex == PONY_TAIL || hairIndex == SHORT || hairIndex == LONG || hairIndex == CARE) {
                val bangs = head.addWithColor("hairBangs", hairColor)
                bangs?.scaleX = if (hairBangsRight) -1f else 1f
            }
        }
    }

    private fun addHand(man: Armature, name: String) {
        val hand = man.findBone("Hand" + name)
        if (sleeves) {
            hand.addWithLight("sleeve", coatColor)
        }
        // Skin is left out only when both gloves and sleeves are on; randomise sets gloves only
        // when sleeves is true, so in practice gloves alone hide the skin.
        if (!gloves || !sleeves) {
            hand.addWithLight("skin", skinTone)
        }
        if (gloves) {
            hand.addWithLight("glove", glovesColor)
        }
    }

    private fun addHands(man: Armature) {
        addHand(man, "Left")
        addHand(man, "Right")
        // The umbrella-holding hand is dressed the same way as the left and right hands.
        addHand(man, "Umbrella")
    }

    private fun addHat(head: Bone) {
        // hatIndex 0 matches no branch and adds nothing. All four hat kinds share a cup inside one
        // beanie container, and each kind but CUP adds one extra piece.
        if (hatIndex == POMPOM || hatIndex == CUP || hatIndex == BEANIE || hatIndex == FUR_HAT) {
            val beanie = head.addShallowDob("beanie") as Container
            head.addWithColor(beanie, "cup", hatColor)
            if (hatIndex == POMPOM) {
                head.addWithColor(beanie, "pompom", pompomColor)
            }
            if (hatIndex == BEANIE) {
                head.addWithColor(beanie, "edge", hatEdgeColor)
            }
            if (hatIndex == FUR_HAT) {
                head.addWithColor(beanie, "collar", 0xFFFFFF)
            }
        }
    }

    private fun addHead(man: Armature) {
        val head = man.findBone("Head")
        val origin = checkNotNull(head.origin)
        // The head is scaled by the ratio of the infant head scale to the infant body scale for
        // the girl's age. checkNotNull throws if the head bone has no origin.
        val headScale = AnthropoUtil.getInfantHeadScaleForAge(girl.age) / AnthropoUtil.getInfantScaleForAge(girl.age)
        origin.scaleX = headScale
        origin.scaleY = headScale
        addFace(head)
        addHair(man, head)
        addHat(head)
    }

    private fun addLeg(man: Armature, name: String) {
        val leg = man.findBone("Leg" + name)
        val thigh = man.findBoneOrNull("Thigh" + name)
        // If the armature has no separate thigh bone, the thigh part is attached to the leg bone.
        if (thigh != null) {
            thigh.addWithLight("thigh", legColor)
        } else {
            leg.addWithLight("thigh", legColor)
        }
        leg.addWithLight("leg", legColor)
        if (this.shoeIndex == BOOT) {
            leg.addWithColor("boot", this.shoeColor)
        }
        // shoeIndex is only ever BOOT or SHOE, so each leg gets either a boot, or a foot plus a
        // shoe; the foot shows socksColor when socks are worn, otherwise skinColor.
        if (this.shoeIndex == SHOE) {
            leg.addWithColor("foot", if (socks) socksColor else this.skinColor)
        }
        if (this.shoeIndex == SHOE) {
            leg.addWithColor("shoe", this.shoeColor)
        }
    }

    private fun addLegs(man: Armature) {
        addLeg(man, "Left")
        addLeg(man, "Right")
    }

    private fun randomiseHat() {
        val temperature = girl.weather.temperature
        // The no-hat weight depends on the temperature over 0 to 16, and the fur hat weight over
        // -5 to 5. The three knitted hats share a single weight, so among them each is equally
        // likely.
        pHat[0] = MathUtil.mapClamped(temperature, 0f, 16f, 0f, 1f)
        pHat[POMPOM] = MathUtil.mapClamped(temperature, 5f, 16f, 1f, 0f)
        pHat[CUP] = pHat[POMPOM]
        pHat[BEANIE] = pHat[POMPOM]
        pHat[FUR_HAT] = MathUtil.mapClamped(temperature, -5f, 5f, 1f, 0f)
        hatIndex = RandomUtil.weightedIndex(pHat)
    }

    private fun randomiseHatColor() {
        val d = Math.random().toFloat()
        val color: Int
        // The split is 20% white, 40% a lightness-shifted hatColor, 20% jacketColor and 20%
        // coatColor.
        if (d < 0.2) {
            color = 0xFFFFFF
        }
        else if (d < 0.6) {
            var hsl = HslUtil.fromRgb(hatColor, tempHsl)
            var lightness = hsl.lightness
            // Lightness moves 0.1 toward the middle: 0.7 becomes 0.6 and 0.3 becomes 0.4, so the
            // trim stays distinct from the hat.
            hsl.lightness = if (lightness > 0.5) lightness - 0.1f else lightness + 0.1f
            color = HslUtil.toRgb(hsl)
        }
        else if (d < 0.8) {
            color = jacketColor
        }
        else {
            color = coatColor
        }
        // The pompom and the beanie edge always share the same colour.
        hatEdgeColor = color
        pompomColor = color
    }

    override fun buildArmature(name: String): Armature {
        val man = super.buildArmature(name)
        addHead(man)
        addBody(man)
        addHands(man)
        addLegs(man)
        return man
    }


    override fun randomise() {
        // Skin comes first because the hair colour below depends on skinTone.
        randomiseSkin()
        hairBangs = Math.random() < 0.5
        hairBangsRight = Math.random() < 0.5
        hairColor = ColorUtil.pick(ChildColor.HAIR)
        if (skinTone == 0x555555) {
            hairColor = 0
        }
        var age = this.girl.age
        if (age > 7 && Math.random() < 0.1) {
            hairColor = RandomUtil.pick(intArrayOf(0xFFB3B3, 0x4FCAFE))
        }
        var temperature = this.girl.weather.temperature
        randomiseHat()
        // The hat colour is rolled with the hat, before gloves may copy it.
        hatColor = ColorUtil.pick(ChildColor.COAT)
        // Math.random() is below 1, so 5 times it, truncated, gives a uniform index from 0 to 4.
        hairIndex = (HAIR_COUNT * Math.random()).toInt()
        var range = MathUtil.trapezoid(temperature, 0f, 15f, 15f, 30f, 0f, 0.1f)
        pants = Math.random() < range
        pantsColor = ColorUtil.pick(ChildColor.PANTS)
        // Exactly one of coat and pants is set, and shirt follows pants. Because a jacket requires
        // no coat, it only appears with pants.
        coat = !pants
        coatColor = ColorUtil.pick(ChildColor.COAT)
        shirt = pants
        jacket = Math.random() < 0.5 && !this.coat
        // Colours are rolled even for garments not worn, because gloves and hat trim may copy
        // jacketColor or coatColor later.
        jacketColor = ColorUtil.pick(ChildColor.COAT)
        // A zipper only comes with a jacket.
        zipper = jacket && Math.random() < 0.5
        pelvis = pants
        backpack = Math.random() < 0.1
        backpackColor = ColorUtil.pick(BACKPACK_COLORS)
        range = MathUtil.mapClamped(temperature, 15f, 25f, 1f, 0.2f)
        sleeves = Math.random() < range
        collar = false
        // A collar and gloves are only possible with sleeves, and both become likelier as the
        // temperature falls.
        if (sleeves) {
            range = MathUtil.mapClamped(temperature, 0f, 10f, 1f, 0f)
            collar = Math.random() < range
        }
        gloves = false
        if (sleeves) {
            range = MathUtil.mapClamped(temperature, -5f, 15f, 1f, 0f)
            gloves = Math.random() < range
            if (gloves) {
                var rand = Math.random().toFloat()
                // Glove colour is split 20% light grey, 30% hatColor, 20% coatColor and 30%
                // jacketColor.
                if (rand < 0.2) {
                    glovesColor = 0xEEEEEE
                }
                else if (rand < 0.5) {
                    glovesColor = hatColor
                }
                else if (rand < 0.7) {
                    glovesColor = coatColor
                }
                else {
                    glovesColor = jacketColor
                }
            }
        }

        // skinColor must be set here, before the legs and feet use it.
        skinColor = ColorUtil.multiply(ManColor.DEFAULT_SKIN_COLOR, skinTone)
        // stockings stays local; it only matters for choosing legColor and for whether socks are
        // allowed.
        var stockings = false
        if (pants) {
            legColor = pantsColor
        }
        else {
            range = MathUtil.mapClamped(temperature, 5f, 20f, 0.8f, 0.1f)
            stockings = Math.random() < range
            legColor = if (stockings) ColorUtil.pick(STOCKING_COLORS) else ColorUtil.multiply(ManColor.DEFAULT_SKIN_COLOR, skinTone)
        }

        // By these weights, boots are favoured in the cold and shoes in the warmth.
        pShoe[SHOE] = MathUtil.mapClamped(temperature, 5f, 15f, 0.01f, 1f)
        pShoe[BOOT] = MathUtil.mapClamped(temperature, 5f, 20f, 1f, 0.1f)
        shoeIndex = RandomUtil.weightedIndex(pShoe)
        shoeColor = ColorUtil.pick(BOOT_COLORS)
        socks = false
        // Socks are rolled only for shoes on bare legs, and socksColor keeps its old value
        // otherwise.
        if (shoeIndex == SHOE && !pants && !stockings) {
            socks = Math.random() < 0.3
            socksColor = ColorUtil.pick(ChildColor.SOCKS)
        }
        // This must come last, because it reads hatColor, jacketColor and coatColor, which are all
        // set above.
        randomiseHatColor()
        umbrellaBackground = ColorUtil.pick(WomanColor.UMBRELLA)
    }

    companion object {
        private var HAIR_COUNT: Int = 0
        /**
         * Each constant takes the counter's value and then increments it, so SHORT to PONY_TAIL
         * are 0 to 4 and HAIR_COUNT ends at 5. The counters are declared before the constants so
         * they are set first.
         */
        private val SHORT: Int = HAIR_COUNT++
        private val LONG: Int = HAIR_COUNT++
        private val CARE: Int = HAIR_COUNT++
        private val PIG_TAILS: Int = HAIR_COUNT++
        private val PONY_TAIL: Int = HAIR_COUNT++
        private var HAT_COUNT: Int = 1
        /**
         * HAT_COUNT starts at 1 to keep index 0 free for no hat, so POMPOM to FUR_HAT are 1 to 4.
         */
        private val POMPOM: Int = HAT_COUNT++
        private val CUP: Int = HAT_COUNT++
        private val BEANIE: Int = HAT_COUNT++
        private val FUR_HAT: Int = HAT_COUNT++
        private var SHOE_COUNT: Int = 0
        /**
         * BOOT is 0 and SHOE is 1, so SHOE_COUNT ends at 2.
         */
        private val BOOT: Int = SHOE_COUNT++
        private val SHOE: Int = SHOE_COUNT++
        private val STOCKING_COLORS = intArrayOf(5395026, 11579568, 15654603)
        val BOOT_COLORS = intArrayOf(1669262, 672133, 9849741, 5209164, 10101795, 14007441, 5716238)
        val BACKPACK_COLORS = intArrayOf(9849741, 5209164, 10101795, 14007441, 8037566, 2907772, 16771943, 6296864, 13863510)
    }
}
