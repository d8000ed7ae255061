/*
 * Factory subclass of JobTitleAdapter that stores the context and an optional root fragment. Each
 * getInstance_ call builds a new adapter, and init_ runs after every constructor and after rebind.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.content.Context;

public final class JobTitleAdapter_
    extends JobTitleAdapter
{

    private Context context;
    private Object rootFragment;

    private JobTitleAdapter_(Context context) {
        super(context);
        this.context = context;
        init_();
    }

    private JobTitleAdapter_(Context context, Object rootFragment) {
        super(context);
        this.context = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static JobTitleAdapter_ getInstance_(Context context) {
        return new JobTitleAdapter_(context);
    }

    public static JobTitleAdapter_ getInstance_(Context context, Object rootFragment) {
        return new JobTitleAdapter_(context, rootFragment);
    }

    /**
     * Replaces only the stored context. The inflater built by the superclass constructor still
     * comes from the first context.
     */
    public void rebind(Context context) {
        this.context = context;
        init_();
    }

    private void init_() {
    }

}
