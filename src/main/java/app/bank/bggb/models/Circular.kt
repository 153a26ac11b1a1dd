package app.bank.bggb.models

import java.util.Date

/**
 * One circular on the dashboard; link is the address of its PDF.
 */
data class Circular(val id: String, val title: String, val date: Date, val link: String)
