/*
 * Abstract class with no members beyond a protected constructor.
 */
package com.briratro.redbull.android.service.parsers;

public abstract class ParserContract {

    protected ParserContract() {
    }
}
