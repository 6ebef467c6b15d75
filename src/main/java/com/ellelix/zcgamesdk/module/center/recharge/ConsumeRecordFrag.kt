/*
 * Shows consume records by returning load type 0 to BaseRecordFrag.
 */
package com.ellelix.zcgamesdk.module.center.recharge

class ConsumeRecordFrag : BaseRecordFrag() {
    override fun loadType(): Int {
        return 0
    }

    companion object {
        fun newInstance(): ConsumeRecordFrag {
            return ConsumeRecordFrag()
        }
    }
}
