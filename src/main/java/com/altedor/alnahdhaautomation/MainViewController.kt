/*
 * Declares MainViewController, a class with no members, parameters or behaviour.
 */
package com.altedor.alnahdhaautomation

class MainViewController(){

}
