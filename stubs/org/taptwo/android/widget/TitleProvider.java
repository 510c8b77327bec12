// Stand-in for the ViewFlow page-flow widget library, which no registry here serves.
package org.taptwo.android.widget;

public interface TitleProvider {
    String getTitle(int position);
}
