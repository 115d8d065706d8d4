// Stand-in of the host platform's process design, expression rule and type services, on its directory; not the real thing.
package standin.host;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rules.expressions.ExpressionRuleService;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.rules.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.apache.log4j.Logger;
import standin.host.HostDirectory.ProcessModelData;
import standin.host.HostDirectory.VariableData;

public class HostObjects implements ProcessDesignService, ExpressionRuleService, TypeService {
    private static final Logger LOG = Logger.getLogger(HostObjects.class);
    private final AtomicLong lastProcessId = new AtomicLong();
    /** Process id -> its start as logged. */
    public final Map<Long, String> startedProcesses = new ConcurrentHashMap<>();

    private static ProcessModelData model(Predicate<ProcessModelData> which, Object key) throws InvalidProcessModelException {
        return HostDirectory.get().processModels.stream().filter(which).findFirst()
            .orElseThrow(() -> new InvalidProcessModelException(ErrorCode.INVALID_PROCESS_MODEL, key));
    }

    private static ProcessVariable[] variables(List<VariableData> variables) {
        return variables.stream().map(v -> new ProcessVariable(v.name, Type.getType(v.type).getTypeId(), v.parameter, v.required))
            .toArray(ProcessVariable[]::new);
    }

    @Override
    public ProcessModel getProcessModelByUuid(String uuid) throws InvalidProcessModelException {
        ProcessModelData model = model(m -> m.uuid.equals(uuid), uuid);
        // The name is always set under Locale.US here, whatever locales the host's model would
        // carry.
        return new ProcessModel(variables(model.variables), new LocaleString(Locale.US, model.name));
    }

    @Override
    public Long getProcessModelIdByUuid(String uuid) throws InvalidProcessModelException {
        return model(m -> m.uuid.equals(uuid), uuid).id;
    }

    @Override
    public ProcessVariable[] getProcessModelParameters(Long processModelId) throws InvalidProcessModelException {
        return Arrays.stream(variables(model(m -> m.id.equals(processModelId), processModelId).variables))
            .filter(ProcessVariable::isParameter).toArray(ProcessVariable[]::new);
    }

    /** Starts a process of the model: a new process id, and the start with its parameters in the log. */
    @Override
    public Long initiateProcess(Long processModelId, ProcessStartConfig config) throws InvalidProcessModelException {
        // Nothing runs here, unlike on the host, where the process executes. Ids count up from 1
        // in each HostObjects and start over on restart, and the start is kept only in
        // startedProcesses and the log.
        ProcessModelData model = model(m -> m.id.equals(processModelId), processModelId);
        long processId = lastProcessId.incrementAndGet();
        String start = "Started process " + processId + " of model " + model.name + " (" + model.id + ") with "
            + Arrays.stream(config.getParameters()).map(HostObjects::describe).collect(Collectors.joining(", ", "{", "}"));
        startedProcesses.put(processId, start);
        LOG.info(start);
        return processId;
    }

    private static String describe(ProcessVariable variable) {
        Object value = variable.getValue() instanceof Value ? ((Value<?>) variable.getValue()).getValue() : variable.getValue();
        String text = value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
        return variable.getFriendlyName() + "=" + text + " (" + Type.getType(variable.getInstanceType()) + ")";
    }

    @Override
    public FreeformRule getContent(String uuid) {
        return HostDirectory.get().rules.stream().filter(r -> r.uuid.equals(uuid)).findFirst()
            .map(r -> new FreeformRule(r.name, r.definition, r.parameters.stream()
                .map(p -> new NamedTypedValue(p.name, Type.getType(p.type).getTypeId())).toArray(NamedTypedValue[]::new)))
            .orElse(null);
    }

    @Override
    public Type<?> getType(Long id) {
        return Type.getType(id);
    }
}
