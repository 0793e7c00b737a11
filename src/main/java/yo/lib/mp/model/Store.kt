/*
 * The stores a build can target; YoModel.store holds one.
 */
package yo.lib.mp.model

enum class Store {
    PLAY_STORE,
    RUSTORE,
    HUAWEI,
}
