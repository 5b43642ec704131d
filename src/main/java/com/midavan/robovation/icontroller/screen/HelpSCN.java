package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * A help screen whose page buttons are handled by onClick.
 */
public abstract class HelpSCN extends BasicScreen implements View.OnClickListener
{
}
