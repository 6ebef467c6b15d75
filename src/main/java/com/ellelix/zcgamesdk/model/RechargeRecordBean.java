/*
 * Holds one balance-change entry: time, remarks and amount are kept as strings as received, plus
 * an int income_type. No method here interprets these values, so the income-or-expense test is
 * left to whoever reads the getter.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 余额变动记录（user/income、user/expense 列表的元素）；income_type 大于 0 为收入，否则为支出
 */
public class RechargeRecordBean {

    private String addtime;
    private String remarks;
    private String amount;
    /**
     * As an int, this is 0 when never set, which the class's own rule counts as an expense.
     */
    private int income_type;

    public RechargeRecordBean() {
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getIncome_type() {
        return income_type;
    }

    public void setIncome_type(int income_type) {
        this.income_type = income_type;
    }
}
