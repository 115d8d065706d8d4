// Stand-in of the host platform's process design, expression rule and type services, on its directory; not the real thing.
package standin.host;

import com.torneno.core.expr.portable.Type;
import com.torneno.rules.expressions.ExpressionRuleService;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.TypeService;

public class HostObjects implements ProcessDesignService, ExpressionRuleService, TypeService {
    @Override
    public ProcessModel getProcessModelByUuid(String uuid) {
        throw new UnsupportedOperationException("process issue");
    }

    @Override
    public Long getProcessModelIdByUuid(String uuid) {
        throw new UnsupportedOperationException("process issue");
    }

    @Override
    public ProcessVariable[] getProcessModelParameters(Long processModelId) {
        throw new UnsupportedOperationException("process issue");
    }

    @Override
    public Long initiateProcess(Long processModelId, ProcessStartConfig config) {
        throw new UnsupportedOperationException("process issue");
    }

    @Override
    public FreeformRule getContent(String uuid) {
        throw new UnsupportedOperationException("process issue");
    }

    @Override
    public Type<?> getType(Long id) {
        return Type.getType(id);
    }
}
