/*
 * Stand-in for the DIF framework's dispatcher (the framework itself is not available): one request
 * runs one stage event on a new stage object: injection, @Init, validation and @OnSubmit of a
 * submitted form, @Execute, or the @OnAJAX, @OnAJAXSubmit or @OnDocument handler asked for.
 */
package pt.bratevex.dif.controller;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.http.JSONWriter;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFContextImpl;
import pt.bratevex.dif.controller.objects.DIFRequestImpl;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameters;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.annotations.stage.controller.InjectAuthenticationError;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterDefinition;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.AddDocumentToRepository;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;

public class DIFDispatcher {

	public static final String FORM = "_formsubmitname";
	public static final String AJAX = "_ajax";
	public static final String AJAX_SUBMIT = "_ajaxsubmit";
	public static final String DOCUMENT = "_document";
	public static final String LANGUAGE = "_lang";
	public static final String GRID_SELECTION = "_gridselection";
	public static final String GRID_SELECTED = "_selected";
	private static final String SESSION_PARAMETER = "_param:";
	private static final String REDIRECTION = "_redirect:";
	private static final String VIEW_ATTRIBUTE = "_view";
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	/** What one request answers. */
	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Response json(int status, Object value) {
			return new Response(status, "application/json; charset=UTF-8", JSONWriter.write(value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		public String text() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** A map of messages that answers a key with the key itself where the project ships no text for it. */
	public static class Messages extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String get(Object key) {
			String value = super.get(key);
			return value == null ? String.valueOf(key) : value;
		}
	}

	private static class Parameters implements IParameters {
		final Map<String, ParameterDefinition> definitions;

		Parameters(Map<String, ParameterDefinition> definitions) {
			this.definitions = definitions;
		}

		public IParameters getStageParameters() { return this; }
		public IEditableParameter getParameter(String id) { return definitions.get(id.toLowerCase()); }

		public IEditableParameter addStageParameter(Class<? extends ParameterDefinition> type, String id, ParameterScope scope, String defaultValue,
				String constraints) throws ParameterException {
			try {
				ParameterDefinition definition = type.getConstructor(String.class).newInstance(id);
				definition.setScope(scope);
				definition.setDefaultValue(defaultValue);
				definition.setConstraints(constraints);
				definitions.put(id.toLowerCase(), definition);
				return definition;
			} catch (ReflectiveOperationException e) {
				throw new ParameterException("Cannot add parameter " + id, e);
			}
		}
	}

	/** The names the stages give the home stage: the framework's and the application's; both reach the configured home stage. */
	private static final List<String> HOME_STAGE_NAMES = Arrays.asList("difhomestage", "cssnethome");

	private static DEMRegistryImpl.Entity stage(String stageID) {
		return DEMRegistryImpl.getRegistry().getStage(HOME_STAGE_NAMES.contains(stageID.toLowerCase())
				? pt.bratevex.dif.controller.http.HTTPControllerConfiguration.getInstance().getHomeStageID() : stageID);
	}

	/** One stage event; requestURL is the address the request came in on, as the stages read it (HttpUtils). */
	public Response handle(String sessionID, String stageID, Map<String, Object> parameters, RESTAction restAction, String body, String requestURL) {
		// "logoutparam=true" ends the session
		if ("true".equalsIgnoreCase(string(parameters.get("logoutparam"))))
			DIFIoCRegistry.getRegistry().getImplementation(ISessionManager.class).logOut(sessionID);
		IDIFSession session = DIFIoCRegistry.getRegistry().getImplementation(ISessionManager.class).getSession(sessionID);
		Map<String, Object> params = new HashMap<String, Object>(parameters);
		if (params.get(LANGUAGE) != null)
			session.setLanguage(params.get(LANGUAGE).toString());

		if (stageID.equalsIgnoreCase(pt.bratevex.dif.controller.http.HTTPControllerConfiguration.getInstance().getListenerDocName()))
			return repositoryDocument(session, params.get("docID"));

		DEMRegistryImpl.Entity stage = stage(stageID);
		if (stage == null)
			return Response.json(404, Collections.singletonMap("error", "No stage " + stageID));

		ControllerException authenticationError = null;
		if ("login".equals(params.get(FORM))) {
			String user = params.get("_user") == null ? "" : params.get("_user").toString();
			String pass = params.get("_pass") == null ? "" : params.get("_pass").toString();
			if (!user.isEmpty() && !pass.isEmpty()) {
				try {
					DIFIoCRegistry.getRegistry().getImplementation(ISessionManager.class).logIn(sessionID, user, pass);
				} catch (Exception e) {
					authenticationError = new ControllerException(e.getMessage());
				}
			}
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> redirectionParameters = (Map<String, Object>) session.getAttributes().remove(REDIRECTION + stage.getID().toLowerCase());
		if (redirectionParameters != null)
			for (Map.Entry<String, Object> entry : redirectionParameters.entrySet())
				if (params.keySet().stream().noneMatch(entry.getKey()::equalsIgnoreCase))
					params.put(entry.getKey(), entry.getValue());

		if (!allowed(stage, session))
			return Response.json(403, Collections.singletonMap("error", "Access denied to " + stage.getID()));

		DIFRequestImpl request = new DIFRequestImpl(stage.getID(), session, params);
		request.setRestAction(restAction);
		request.addAttribute(pt.bratevex.dif.controller.objects.OriginalHttpRequest.ATTRIBUTE, pt.bratevex.dif.controller.objects.OriginalHttpRequest.of(parameters));
		if (body != null)
			request.addAttribute("_body", body);
		request.addAttribute(pt.bratevex.dif.utils.http.HttpUtils.REQUEST_URL_ATTRIBUTE, requestURL);
		DIFContextImpl context = new DIFContextImpl(request, request, redirectionParameters);
		Response response = null;
		try {
			response = run(stage, context, authenticationError, 0);
			return response;
		} finally {
			ISIGESInstanceInitializer initializer = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class);
			if (initializer != null)
				initializer.requestEnded(response == null || response.status >= 500);
		}
	}

	/** The download listener: a document of the repository, where it is authorized for the session. */
	private static Response repositoryDocument(IDIFSession session, Object id) {
		pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager repository = DIFIoCRegistry.getRegistry()
				.getImplementation(pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager.class);
		try {
			Long docID = Long.valueOf(String.valueOf(id).trim());
			pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry entry = repository.isDocumentAuthorized(session, docID)
					? repository.getDocument(docID) : null;
			if (entry != null && entry.getBytes() != null)
				return new Response(200, entry.getMimeType() == null ? "application/octet-stream" : entry.getMimeType(), entry.getBytes());
		} catch (NumberFormatException | pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException e) {
			// answered as not found
		}
		return Response.json(404, Collections.singletonMap("error", "No document " + id));
	}

	private boolean allowed(DEMRegistryImpl.Entity stage, IDIFSession session) {
		DispatcherMode mode = stage.getEntityClass().getAnnotation(DispatcherMode.class);
		DEMRegistryImpl.Entity service = DEMRegistryImpl.getRegistry().getService(stage.getParentID());
		AccessControl access = service == null ? null : service.getEntityClass().getAnnotation(AccessControl.class);
		if (access == null || (mode != null && !mode.authorize()))
			return true;
		if (session.getUser() == null)
			return false;
		try {
			for (String group : access.groups().split(","))
				if (session.getUser().getGroupIDs().contains(group.trim()))
					return true;
		} catch (pt.bratevex.dif.exception.security.IdentityManagerException e) {
			// groups that can't be read give no access
		}
		return false;
	}

	private Response run(DEMRegistryImpl.Entity stage, DIFContextImpl context, ControllerException authenticationError, int depth) {
		Map<String, Object> params = context.getRequest().getParameters();
		ParameterErrors errors = new ParameterErrors();
		Object instance = null;
		Map<String, ParameterDefinition> definitions = new LinkedHashMap<String, ParameterDefinition>();
		try {
			instance = stage.getEntityClass().getDeclaredConstructor().newInstance();
			Parameters stageParameters = new Parameters(definitions);
			context.setStageInstance(instance instanceof IStageInstance ? (IStageInstance) instance : new IStageInstance() {
				public String getID() { return stage.getID(); }
				public IParameters getParameters() { return stageParameters; }
			});
			inject(instance, context, errors, authenticationError, definitions, stageParameters);
			invokeAll(instance, CustomParameters.class, null, context, stageParameters);
			// the parameters of a submitted form are validated before the stage's @Init, which may look at or drop the errors
			if (string(params.get(AJAX_SUBMIT)) != null)
				validate(string(params.get(AJAX_SUBMIT)), definitions, params, errors);
			else if (string(params.get(AJAX)) == null && string(params.get(DOCUMENT)) == null && string(params.get(FORM)) != null)
				validate(string(params.get(FORM)), definitions, params, errors);
			invokeAll(instance, Init.class, null, context, null);

			String ajax = string(params.get(AJAX));
			String ajaxSubmit = string(params.get(AJAX_SUBMIT));
			String document = string(params.get(DOCUMENT));
			String form = string(params.get(FORM));
			if (string(params.get(GRID_SELECTION)) != null) {
				// the records the browser has selected in a grid of the stage: "_gridselection=<grid>&_selected=<id>,<id>..."
				pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler selection = pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler
						.getSelectionHandler(context.getSession(), stage.getID(), string(params.get(GRID_SELECTION)));
				selection.clearSelection(context);
				if (string(params.get(GRID_SELECTED)) != null)
					for (String id : params.get(GRID_SELECTED).toString().split(","))
						selection.addToSelection(id.trim());
			}
			if (ajax != null) {
				Object result = invokeAll(instance, OnAJAX.class, ajax, context, null);
				saveSessionParameters(instance, context, definitions);
				return Response.json(200, result instanceof IJSONResponse ? ((IJSONResponse) result).getResponse(context) : result);
			}
			if (document != null) {
				IDocumentResponse result = (IDocumentResponse) invokeAll(instance, OnDocument.class, document, context, null);
				if (result == null)
					return Response.json(404, Collections.singletonMap("error", "No document " + document));
				return new Response(200, result.getMimeType(), result.getContent());
			}
			if (ajaxSubmit != null) {
				invokeAll(instance, OnSubmitValidationLogic.class, ajaxSubmit, context, null);
				Object result = errors.hasErrors() ? null : invokeAll(instance, OnAJAXSubmit.class, ajaxSubmit, context, null);
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("result", result instanceof IJSONResponse ? ((IJSONResponse) result).getResponse(context) : result);
				answer.put("errors", errors(errors));
				answer.put("messages", context.getResultMessages());
				return Response.json(200, answer);
			}
			if (form != null) {
				invokeAll(instance, OnSubmitValidationLogic.class, form, context, null);
				// a form with parameter errors is not submitted
				if (!errors.hasErrors())
					invokeAll(instance, OnSubmit.class, form, context, null);
				// a form of a workflow state's stage also runs the workflow action it was submitted with
				if (!errors.hasErrors() && !(instance instanceof pt.bratevex.dif.presentation.entities.system.admin.workflows.WorkflowInstanceStage))
					pt.bratevex.dif.workflow.WorkflowManager.getInstance().executeSubmittedAction(context);
			}
			Object executed = null;
			if (!context.hasRedirection())
				executed = invokeAll(instance, Execute.class, null, context, null);
			// the view an @Execute method answers with is the view of the page
			if (executed instanceof pt.bratevex.dif.dem.objects.ViewObject)
				context.getRequest().addAttribute(VIEW_ATTRIBUTE, ((pt.bratevex.dif.dem.objects.ViewObject) executed).getTarget());
			saveSessionParameters(instance, context, definitions);
			return page(stage, instance, context, errors);
		} catch (Throwable e) {
			Throwable cause = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
			DEMRegistryImpl.Entity handler = depth == 0 ? handlerFor(cause) : null;
			if (handler != null) {
				context.getRequest().addAttribute("exception", cause);
				return run(handler, context, null, depth + 1);
			}
			cause.printStackTrace();
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("stage", stage.getID());
			answer.put("error", String.valueOf(cause));
			return Response.json(500, answer);
		}
	}

	private Response page(DEMRegistryImpl.Entity stage, Object instance, DIFContextImpl context, ParameterErrors errors) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("stage", stage.getID());
		View view = stage.getEntityClass().getAnnotation(View.class);
		Object viewTarget = context.getRequest().getAttribute(VIEW_ATTRIBUTE);
		answer.put("view", viewTarget != null ? viewTarget : view == null ? null : view.target());
		if (context.hasRedirection()) {
			answer.put("redirect", context.getRedirectTo());
			answer.put("redirectParameters", context.getRedirectionParameters());
			// the stage redirected to gets the redirect's parameters and the request's, but for the host's own ("_...": the
			// form, event or wizard navigation the request was for)
			Map<String, Object> handedOn = new HashMap<String, Object>(context.getRedirectionParameters());
			for (Map.Entry<String, Object> parameter : context.getRequest().getParameters().entrySet())
				if (parameter.getValue() instanceof String && !parameter.getKey().startsWith("_")
						&& handedOn.keySet().stream().noneMatch(parameter.getKey()::equalsIgnoreCase))
					handedOn.put(parameter.getKey(), parameter.getValue());
			DEMRegistryImpl.Entity target = stage(context.getRedirectTo());
			context.getSession().addAttribute(REDIRECTION + (target == null ? context.getRedirectTo() : target.getID()).toLowerCase(), handedOn);
		}
		answer.put("stageResults", context.getStageResults());
		answer.put("messages", context.getResultMessages());
		answer.put("errors", errors(errors));
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		// a view reads a value after those it rests on: a getter that answered nothing or failed is asked once more after the others
		for (int pass = 0; pass < 2 && !context.hasRedirection(); pass++)
			for (Method getter : getters(instance.getClass())) {
				String name = getter.getName().startsWith("is") ? getter.getName().substring(2) : getter.getName().substring(3);
				name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
				if (pass == 1 && values.get(name) != null && !String.valueOf(values.get(name)).startsWith("error: "))
					continue;
				try {
					getter.setAccessible(true);
					values.put(name, getter.invoke(instance));
				} catch (InvocationTargetException e) {
					values.put(name, "error: " + e.getTargetException());
				} catch (Exception e) {
					values.put(name, "error: " + e);
				}
			}
		answer.put("values", values);
		return Response.json(200, answer);
	}

	private static Map<String, Object> errors(ParameterErrors errors) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ParameterErrorList> entry : errors.getAllParameterErrors().entrySet()) {
			List<String> messages = new ArrayList<String>();
			for (ParameterError error : entry.getValue().getErrorList())
				messages.add(error.getType() + ": " + error.getMessage());
			result.put(entry.getKey(), messages);
		}
		return result;
	}

	/** The public no-argument getters that the stage's own classes declare: what its view reads. */
	private static List<Method> getters(Class<?> clazz) {
		List<Method> result = new ArrayList<Method>();
		List<String> seen = new ArrayList<String>();
		for (Class<?> c = clazz; c != null && c.getName().startsWith("pt.bratevex.alratro."); c = c.getSuperclass())
			for (Method method : c.getDeclaredMethods())
				if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
						&& method.getReturnType() != void.class && !method.isSynthetic() && !seen.contains(method.getName())
						&& !method.isAnnotationPresent(OnAJAX.class) && !method.isAnnotationPresent(OnDocument.class)
						&& ((method.getName().startsWith("get") && method.getName().length() > 3) || (method.getName().startsWith("is") && method.getName().length() > 2))) {
					seen.add(method.getName());
					result.add(method);
				}
		result.sort((a, b) -> a.getName().compareTo(b.getName()));
		return result;
	}

	private static DEMRegistryImpl.Entity handlerFor(Throwable error) {
		for (DEMRegistryImpl.Entity candidate : DEMRegistryImpl.getRegistry().getStages().values()) {
			ExceptionHandler handler = candidate.getEntityClass().getAnnotation(ExceptionHandler.class);
			if (handler != null)
				for (Throwable e = error; e != null; e = e.getCause())
					if (Arrays.asList(handler.exceptions()).contains(e.getClass().getName()))
						return candidate;
		}
		return null;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
			result.addAll(Arrays.asList(c.getDeclaredFields()));
		return result;
	}

	private void inject(Object instance, DIFContextImpl context, ParameterErrors errors, ControllerException authenticationError,
			Map<String, ParameterDefinition> definitions, Parameters stageParameters) throws Exception {
		IDIFSession session = context.getSession();
		Map<String, Object> params = context.getRequest().getParameters();
		for (Field field : fields(instance.getClass())) {
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (field.isAnnotationPresent(Context.class))
				field.set(instance, context);
			else if (field.isAnnotationPresent(Inject.class))
				field.set(instance, DIFIoCRegistry.getRegistry().getImplementation(type));
			else if (field.isAnnotationPresent(InjectMessages.class))
				field.set(instance, new Messages());
			else if (field.isAnnotationPresent(InjectParameterErrors.class))
				field.set(instance, errors);
			else if (field.isAnnotationPresent(InjectParameters.class))
				field.set(instance, stageParameters);
			else if (field.isAnnotationPresent(InjectAuthenticationError.class))
				field.set(instance, authenticationError);
			else if (field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.Application.class))
				field.set(instance, application(context.getRequest().getStage()));
			else if (field.isAnnotationPresent(InjectALRATRO.class))
				field.set(instance, DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getALRATROInstance(session));
			else if (field.isAnnotationPresent(InjectCandidato.class) || field.isAnnotationPresent(InjectAluno.class)
					|| field.isAnnotationPresent(InjectDocente.class) || field.isAnnotationPresent(InjectFuncionario.class))
				field.set(instance, type.getConstructor(IDIFContext.class).newInstance(context));
			else if (field.isAnnotationPresent(View.class) && type == pt.bratevex.dif.dem.objects.ViewObject.class)
				field.set(instance, new pt.bratevex.dif.dem.objects.ViewObject(field.getAnnotation(View.class).target()));
			else if (field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.model.ParameterBean.class))
				field.set(instance, bindFormBean(field, params, definitions, errors));
			else if (field.isAnnotationPresent(Parameter.class)) {
				Parameter annotation = field.getAnnotation(Parameter.class);
				String id = annotation.id().isEmpty() ? field.getName() : annotation.id();
				ParameterDefinition definition = parameterDefinition(id, field, annotation);
				definitions.put(id.toLowerCase(), definition);
				Object raw = params.get(id.toLowerCase());
				// an encrypted parameter comes from the browser only as the host encrypted it (TagLibUtils' links)
				if (raw != null && annotation.encrypt()) {
					try {
						raw = pt.bratevex.dif.utils.encryption.DIFEncryptator.getEncryptator().decrypt(raw.toString());
					} catch (pt.bratevex.utils.crypto.exeption.CryptoException e) {
						errors.addParameterError(id, new ParameterError("Invalid value: " + raw, ParameterErrorType.CONSTRAINT));
						continue;
					}
				}
				// the fields of a parameter bean that the request sends come before what the session keeps
				if (raw == null && type.getName().startsWith("pt.bratevex.alratro.parameters.")) {
					try {
						raw = bindParameterBean(id, type, params);
					} catch (RuntimeException e) {
						errors.addParameterError(id, new ParameterError("Invalid value: " + e.getMessage(), ParameterErrorType.CONSTRAINT));
					}
				}
				if (raw == null && annotation.scope() == ParameterScope.SESSION)
					raw = session.getAttribute(SESSION_PARAMETER + id.toLowerCase());
				if (raw == null && !annotation.defaultValue().isEmpty())
					raw = annotation.defaultValue();
				// a yes/no parameter the request doesn't send (an unticked box) is a no
				if (raw == null && type == Boolean.class)
					raw = Boolean.FALSE;
				if (type == DocumentRepositoryEntry.class && raw != null) {
					IDocumentRepositoryManager repository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
					if (raw instanceof DocumentRepositoryEntry && field.isAnnotationPresent(AddDocumentToRepository.class))
						repository.addDocument((DocumentRepositoryEntry) raw, context);
					else if (!(raw instanceof DocumentRepositoryEntry))
						raw = raw.toString().matches("\\d+") ? repository.getDocument(Long.valueOf(raw.toString())) : null;
				}
				if (raw != null) {
					try {
						Object value = convert(raw, type);
						if (value != null || !type.isPrimitive())
							field.set(instance, value);
					} catch (RuntimeException e) {
						errors.addParameterError(id, new ParameterError("Invalid value: " + raw, ParameterErrorType.CONSTRAINT));
					}
				}
			}
		}
	}

	/** The application of a stage: its service's, else the host's only application. */
	private static DEMRegistryImpl.Entity application(String stageID) {
		DEMRegistryImpl registry = DEMRegistryImpl.getRegistry();
		DEMRegistryImpl.Entity stage = registry.getStage(stageID);
		DEMRegistryImpl.Entity service = stage == null ? null : registry.getService(stage.getParentID());
		DEMRegistryImpl.Entity application = service == null ? null : registry.getApplication(service.getParentID());
		if (application == null && registry.getApplications().size() == 1)
			application = registry.getApplications().iterator().next();
		return application;
	}

	/**
	 * The definition of a stage parameter: a parameter bean T of the project has its own, the class T + "Parameter", where
	 * the project has one (e.g. IdentificationALRATROParameter).
	 */
	private static ParameterDefinition parameterDefinition(String id, Field field, Parameter annotation) {
		if (field.getType().getName().startsWith("pt.bratevex.alratro.parameters."))
			try {
				Class<?> type = Class.forName(field.getType().getName() + "Parameter", true, field.getType().getClassLoader());
				if (ParameterDefinition.class.isAssignableFrom(type))
					return (ParameterDefinition) type.getConstructor(String.class, Field.class, Parameter.class).newInstance(id, field, annotation);
			} catch (ClassNotFoundException e) {
				// the plain definition
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot define parameter " + id, e);
			}
		return new ParameterDefinition(id, field, annotation);
	}

	private static final List<Class<?>> SIMPLE_TYPES = Arrays.asList(String.class, Long.class, Integer.class, Short.class, Double.class,
			BigDecimal.class, Boolean.class, Character.class, Date.class);

	/**
	 * The bean of a form (@ParameterBean): a new one, with its relations named to be managed, whose simple attributes are
	 * the form's parameters "form + attribute" (a managed relation's: "form + relation_attribute"), with the constraints
	 * the annotation gives them (required: also its additional required fields), filled from the request.
	 */
	private static Object bindFormBean(Field field, Map<String, Object> params, Map<String, ParameterDefinition> definitions, ParameterErrors errors)
			throws Exception {
		pt.bratevex.dif.dem.annotations.model.ParameterBean annotation = field.getAnnotation(pt.bratevex.dif.dem.annotations.model.ParameterBean.class);
		Object bean = field.getType().getDeclaredConstructor().newInstance();
		bindFormBeanAttributes(bean, "", annotation, params, definitions, errors);
		for (String relation : annotation.manageRelations())
			for (java.beans.PropertyDescriptor property : java.beans.Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors())
				if (property.getName().equals(relation) && property.getWriteMethod() != null) {
					Object related = property.getPropertyType().getDeclaredConstructor().newInstance();
					property.getWriteMethod().invoke(bean, related);
					bindFormBeanAttributes(related, relation + "_", annotation, params, definitions, errors);
				}
		return bean;
	}

	private static void bindFormBeanAttributes(Object bean, String prefix, pt.bratevex.dif.dem.annotations.model.ParameterBean annotation,
			Map<String, Object> params, Map<String, ParameterDefinition> definitions, ParameterErrors errors) throws Exception {
		for (java.beans.PropertyDescriptor property : java.beans.Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
			if (property.getWriteMethod() == null || !SIMPLE_TYPES.contains(property.getPropertyType()))
				continue;
			String attribute = prefix + property.getName();
			String id = annotation.linkToForm() + attribute;
			ParameterDefinition definition = new ParameterDefinition(id);
			definition.setLinkToForm(annotation.linkToForm());
			for (pt.bratevex.dif.dem.annotations.model.ConstraintsForAttribute constraints : annotation.fieldConstraints())
				if (constraints.attributeID().equalsIgnoreCase(attribute))
					definition.setConstraints(constraints.constraints());
			for (String required : annotation.additionalRequiredFields())
				if (attribute.equalsIgnoreCase(required) || attribute.toLowerCase().endsWith("_" + required.toLowerCase()))
					definition.setRequired(true);
			definitions.putIfAbsent(id.toLowerCase(), definition);
			Object raw = params.get(id.toLowerCase());
			if (raw != null && !raw.toString().isEmpty())
				try {
					property.getWriteMethod().invoke(bean, convert(raw, property.getPropertyType()));
				} catch (RuntimeException e) {
					errors.addParameterError(id, new ParameterError("Invalid value: " + raw, ParameterErrorType.CONSTRAINT));
				}
		}
	}

	/** A parameter made of several fields (an identity document, a place): request parameters "id.property" fill its setters. */
	private static Object bindParameterBean(String id, Class<?> type, Map<String, Object> params) throws ReflectiveOperationException {
		Object bean = null;
		for (Method setter : type.getMethods()) {
			Object raw = setter.getName().startsWith("set") && setter.getParameterCount() == 1
					? params.get((id + "." + setter.getName().substring(3)).toLowerCase()) : null;
			if (raw != null) {
				if (bean == null)
					bean = type.getDeclaredConstructor().newInstance();
				setter.invoke(bean, convert(raw, setter.getParameterTypes()[0]));
			}
		}
		return bean;
	}

	private static void saveSessionParameters(Object instance, DIFContextImpl context, Map<String, ParameterDefinition> definitions) throws IllegalAccessException {
		for (ParameterDefinition definition : definitions.values())
			if (definition.getField() != null && definition.getScope() == ParameterScope.SESSION)
				context.getSession().addAttribute(SESSION_PARAMETER + definition.getId().toLowerCase(), definition.getField().get(instance));
	}

	private static void validate(String form, Map<String, ParameterDefinition> definitions, Map<String, Object> params, ParameterErrors errors) throws pt.bratevex.dif.exception.objects.ParameterException {
		java.util.Set<String> disabled = dependentsDisabled(definitions, params);
		for (ParameterDefinition definition : definitions.values()) {
			if (!form.equalsIgnoreCase(definition.getLinkToForm()) || disabled.contains(definition.getId().toLowerCase()))
				continue;
			Object raw = params.get(definition.getId().toLowerCase());
			String value = raw == null ? "" : raw.toString();
			String id = definition.getId();
			// a parameter made of several fields is given when one of its fields is
			if (value.isEmpty() && definition.getField() != null && definition.getField().getType().getName().startsWith("pt.bratevex.alratro.parameters.")) {
				for (Map.Entry<String, Object> param : params.entrySet())
					if (param.getKey().startsWith(id.toLowerCase() + ".") && param.getValue() != null && !param.getValue().toString().isEmpty())
						value = param.getValue().toString();
				if (!value.isEmpty())
					continue;
			}
			if (value.isEmpty()) {
				// a parameter bean is given by its fields ("id.property")
				if (definition.isRequired() && !beanFieldGiven(definition, params))
					errors.addParameterError(id, new ParameterError("required", ParameterErrorType.MISSING));
				continue;
			}
			if (definition.constraint("maxsize") != null && value.length() > Integer.parseInt(definition.constraint("maxsize")))
				errors.addParameterError(id, new ParameterError("maxsize=" + definition.constraint("maxsize"), ParameterErrorType.CONSTRAINT));
			if (definition.constraint("minsize") != null && value.length() < Integer.parseInt(definition.constraint("minsize")))
				errors.addParameterError(id, new ParameterError("minsize=" + definition.constraint("minsize"), ParameterErrorType.CONSTRAINT));
			if (definition.constraint("numeric") != null && !value.matches("-?\\d+([.,]\\d+)?"))
				errors.addParameterError(id, new ParameterError("numeric", ParameterErrorType.CONSTRAINT));
			if (definition.constraint("email") != null && !EMAIL.matcher(value).matches())
				errors.addParameterError(id, new ParameterError("email", ParameterErrorType.CONSTRAINT));
			if (definition.constraint("alphabetic") != null && !value.matches("[\\p{L} '.-]*"))
				errors.addParameterError(id, new ParameterError("alphabetic", ParameterErrorType.CONSTRAINT));
		}
	}

	private static boolean beanFieldGiven(ParameterDefinition definition, Map<String, Object> params) {
		if (definition.getField() == null || !definition.getField().getType().getName().startsWith("pt.bratevex.alratro.parameters."))
			return false;
		for (Map.Entry<String, Object> param : params.entrySet())
			if (param.getKey().startsWith(definition.getId().toLowerCase() + ".") && param.getValue() != null && !param.getValue().toString().isEmpty())
				return true;
		return false;
	}

	/**
	 * The parameters (ids in lower case) that a "dependent" rule turns off: a rule on a parameter names the parameters
	 * that depend on it, which are on only while the parameter has the rule's value (the text before a ':').
	 */
	private static java.util.Set<String> dependentsDisabled(Map<String, ParameterDefinition> definitions, Map<String, Object> params) {
		java.util.Set<String> disabled = new java.util.HashSet<String>();
		for (ParameterDefinition definition : definitions.values()) {
			if (definition.getField() == null)
				continue;
			List<pt.bratevex.dif.dem.annotations.parameter.Rule> rules = new ArrayList<pt.bratevex.dif.dem.annotations.parameter.Rule>(
					Arrays.asList(definition.getField().getAnnotationsByType(pt.bratevex.dif.dem.annotations.parameter.Rule.class)));
			if (definition.getField().isAnnotationPresent(pt.bratevex.dif.dem.annotations.parameter.Rules.class))
				rules.addAll(Arrays.asList(definition.getField().getAnnotation(pt.bratevex.dif.dem.annotations.parameter.Rules.class).value()));
			Object raw = params.get(definition.getId().toLowerCase());
			for (pt.bratevex.dif.dem.annotations.parameter.Rule rule : rules)
				if ("dependent".equals(rule.ruleId()) && !rule.value().split(":")[0].equals(raw == null ? "" : raw.toString().trim()))
					for (String dependent : rule.parameters().split(","))
						disabled.add(dependent.trim().toLowerCase());
		}
		return disabled;
	}

	static Object convert(Object raw, Class<?> type) {
		if (raw == null || type.isInstance(raw) && !"".equals(raw))
			return raw;
		String value = raw.toString().trim();
		// an empty field is no value
		if (value.isEmpty())
			return null;
		if (type == String.class)
			return value;
		if (type == Long.class || type == long.class)
			return Long.valueOf(value);
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(value);
		if (type == Short.class || type == short.class)
			return Short.valueOf(value);
		if (type == Double.class || type == double.class)
			return Double.valueOf(value.replace(',', '.'));
		if (type == BigDecimal.class)
			return new BigDecimal(value.replace(',', '.'));
		if (type == Boolean.class || type == boolean.class)
			return "true".equalsIgnoreCase(value) || "S".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
		if (type == Character.class || type == char.class)
			return value.charAt(0);
		if (type == Date.class) {
			try {
				return new SimpleDateFormat(value.matches("\\d{2}-\\d{2}-\\d{4}.*") ? "dd-MM-yyyy" : value.contains("-") ? "yyyy-MM-dd" : "dd/MM/yyyy").parse(value);
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		if (type.isEnum()) {
			for (Object constant : type.getEnumConstants())
				if (((Enum<?>) constant).name().equalsIgnoreCase(value))
					return constant;
			throw new IllegalArgumentException(value);
		}
		if (type == Object.class)
			return value;
		return null;
	}

	/**
	 * Calls the stage's methods that carry the annotation (the one whose value matches, when a value
	 * is given), superclass methods first; an argument of type IDIFContext gets the context, of type
	 * IParameters the stage parameters. Answers the last result.
	 */
	private static Object invokeAll(Object instance, Class<? extends Annotation> annotation, String value, IDIFContext context, Object extra) throws Exception {
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass())
			hierarchy.add(0, c);
		Object result = null;
		List<String> called = new ArrayList<String>();
		for (Class<?> c : hierarchy)
			for (Method method : c.getDeclaredMethods()) {
				Annotation found = method.getAnnotation(annotation);
				if (found == null || method.isBridge())
					continue;
				if (value != null) {
					String declared = (String) found.annotationType().getMethod("value").invoke(found);
					if (declared.isEmpty() ? annotation != OnSubmit.class : !declared.equalsIgnoreCase(value))
						continue;
				}
				String signature = method.getName() + Arrays.toString(method.getParameterTypes());
				if (called.contains(signature))
					continue;
				called.add(signature);
				Method target = findOverride(instance.getClass(), method);
				Object[] args = new Object[target.getParameterCount()];
				for (int a = 0; a < args.length; a++) {
					Class<?> parameterType = target.getParameterTypes()[a];
					if (parameterType.isInstance(context))
						args[a] = context;
					else if (extra != null && parameterType.isInstance(extra))
						args[a] = extra;
				}
				target.setAccessible(true);
				result = target.invoke(instance, args);
			}
		return result;
	}

	private static Method findOverride(Class<?> clazz, Method method) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
			try {
				return c.getDeclaredMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
				// look further up
			}
		return method;
	}

	private static String string(Object value) {
		return value == null || value.toString().isEmpty() ? null : value.toString();
	}
}
