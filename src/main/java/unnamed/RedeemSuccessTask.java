/*
 * Runs on the UI thread after a successful redemption and asks the activation screen to show its
 * result.
 */
package unnamed;

import com.ixredex.widget.ComputerBildActivate;

final class RedeemSuccessTask implements Runnable {
    private RedeemCodeTask redeemTask;

    RedeemSuccessTask(RedeemCodeTask redeemTask) {
        this.redeemTask = redeemTask;
    }

    @Override
    public final void run() {
        ComputerBildActivate.triggerShowResult(this.redeemTask.activity);
    }
}
