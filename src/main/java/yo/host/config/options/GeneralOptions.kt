package yo.host.config.options

import yo.lib.model.repository.Options

object GeneralOptions {
  /**
   * Minutes between this device's clock and the server's.
   */
  fun setGmtCorrection(minutes: Int) {
    // The same key that getGmtCorrection reads, with 0 when it is unset.
    Options.getWrite().putInt("gmtCorrection", minutes)
  }

  fun getGmtCorrection(): Int = Options.read().getInt("gmtCorrection", 0)
}
