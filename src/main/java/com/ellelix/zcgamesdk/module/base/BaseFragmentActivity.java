package com.ellelix.zcgamesdk.module.base;

/**
 * Base of the SDK screens that host support fragments.
 */
public class BaseFragmentActivity extends BaseActivity {
}
