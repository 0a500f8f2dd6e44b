/*
 * Holder for a callback interface that reports a list position; the class itself has no state or
 * behaviour.
 */
package com.example.zuizhongban.util;

/**
 * Only the FirstCompleteVisiblePosition interface is used here (BecomeMemberActivity implements it).
 */
public class StartSnapHelper {

    public interface FirstCompleteVisiblePosition {
        void getPosition(int position);
    }
}
