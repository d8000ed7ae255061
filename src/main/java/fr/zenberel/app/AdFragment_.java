/*
 * Builds AdFragment instances: builder() returns a FragmentBuilder_, whose build() creates an
 * AdFragment_ and gives it the Bundle of arguments gathered by the builder as its fragment
 * arguments.
 */
package fr.zenberel.app;

import org.androidannotations.api.builder.FragmentBuilder;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class AdFragment_
    extends AdFragment
{

    public static AdFragment_.FragmentBuilder_ builder() {
        return new AdFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AdFragment_.FragmentBuilder_, AdFragment>
    {

        @Override
        public AdFragment build() {
            AdFragment_ fragment_ = new AdFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
