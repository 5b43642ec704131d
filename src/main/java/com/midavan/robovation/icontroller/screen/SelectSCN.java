package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * A screen of choices, each button handled by onClick.
 */
public abstract class SelectSCN extends BasicScreen implements View.OnClickListener
{
}
