/*
 * Adds nothing to WordsApplication and only gives it a class here.
 */
package com.wordsbyfarber.huawei;

import app.sockets.WordsApplication;

public class MainApplication extends WordsApplication {
}
