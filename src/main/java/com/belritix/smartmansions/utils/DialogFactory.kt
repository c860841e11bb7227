/*
 * A class with no constructor parameters, members or behaviour.
 */
package com.belritix.smartmansions.utils

class DialogFactory
