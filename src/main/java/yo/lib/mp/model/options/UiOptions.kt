package yo.lib.mp.model.options

import yo.lib.mp.model.YoModel

object UiOptions {
    val hud = Hud()

    class Hud {
        /** Hiding the HUD makes the screen full screen; the change goes to YoModel.options.onChange. */
        var isVisible = true
            set(value) {
                if (field != value) {
                    field = value
                    YoModel.options.onChange.dispatch()
                }
            }
    }
}
