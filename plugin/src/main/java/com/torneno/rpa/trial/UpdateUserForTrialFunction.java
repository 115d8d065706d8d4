/*
 * Exposes trial user sync as an expression function: eval takes one argument, casts it to a
 * username array through the context's session, hands it to the injected TrialRpaUserSyncer and
 * maps the boolean result to Value.TRUE or Value.FALSE.
 */
package com.torneno.rpa.trial;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class UpdateUserForTrialFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "updateUsersForTrial");

  /**
   * Marked transient, so serializing the function leaves the syncer out.
   */
  private final transient TrialRpaUserSyncer userSyncer;

  public UpdateUserForTrialFunction(TrialRpaUserSyncer userSyncer) {
    this.userSyncer = userSyncer;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    check(value, 1, 1);
    String[] usernames = Type.LIST_OF_USERNAME.castStorage(value[0], context.getSession());
    boolean result = userSyncer.syncUsers(usernames);
    return result ? Value.TRUE : Value.FALSE;
  }
}
