/*
 * Shows income records by returning load type 1 to BaseRecordFrag.
 */
package com.ellelix.zcgamesdk.module.center.recharge

class IncomeRecordFrag : BaseRecordFrag() {
    override fun loadType(): Int {
        return 1
    }

    companion object {
        fun newInstance(): IncomeRecordFrag  {
            return IncomeRecordFrag()
        }
    }
}
