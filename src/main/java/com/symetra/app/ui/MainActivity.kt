/*
 * Empty activity that the loading screen opens next.
 */
package com.symetra.app.ui

import android.app.Activity

class MainActivity : Activity()
