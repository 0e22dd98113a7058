/*
 * Empty abstract base over BaseSupportFragment for the chat keyboard pages.
 */
package com.elvelia.bottle.biz.chat;

import com.elvelia.bottle.base.BaseSupportFragment;

public abstract class SupportFragment extends BaseSupportFragment {
}
